/*
 * Central constants and URL builders for the app, all held in the companion object of an abstract
 * class so callers reach them as Prefix.x. They cover app identifiers, API endpoints, menu item
 * codes, dialog texts, profile field names and picker lists. Several builders pick a test or
 * production value through forDebug and the then infix defined at the bottom: it returns its
 * argument when the receiver is true and null otherwise, so the following ?: supplies the
 * production value. A few members are var or mutable lists, so a write from any caller is seen by
 * every other reader.
 */
package jp.co.jalralio.getsugakuwakita

import android.graphics.Point

abstract class Prefix {

    companion object {
        // common
        const val appCode = "WKT"
        const val projectName = "GetsugakuSeerFortune"
        const val purchaseHeader = ""

        const val partlyMaxIndexNumber = 3

        // resultAPI
        const val concourseResultApiUrl = "https://fortune-partner.example/api/jzseer/Fortune.php?"
        const val concourseResultSubMenuApiUrl = "https://fortune-partner.example/api/jzseer/Fortune.SubMenu.php?"

        /**
         * Returned from a function rather than a const, but the value is a fixed literal, so every
         * call yields the same string.
         */
        fun resultApiAuthId(): String {
            return "api_user"
        }

        fun resultApiAuthPassword(): String {
            return "YOUR_RESULT_API_PASSWORD"
        }

        // fortuneAPI
        const val productionDomain = "app-api.fortune-maker.example"
        const val developmentDomain = "api-test.fortune-maker.example"

        fun fortuneApiUrl(): String {
            return "https://" + (forDebug.then(developmentDomain) ?: productionDomain)
        }

        fun segment(): String {
            return "external_getsugaku"
        }

        fun contentsInfoUrl(appCode: String): String {
            // Joins the API base, segment() and the app code with slashes. For appCode "WKT" the
            // path after the host is /external_getsugaku/WKT/contents_info.
            return fortuneApiUrl() + "/" + segment() + "/" + appCode + "/contents_info"
        }

        /**
         * Same pattern as contentsInfoUrl, with itemcd inserted as its own segment before
         * preresult. For "WKT" and "JZ007000" the path is
         * /external_getsugaku/WKT/JZ007000/preresult.
         */
        fun preResultUrl(appCode: String, itemcd: String): String {
            return fortuneApiUrl() + "/" + segment() + "/" + appCode + "/" + itemcd + "/preresult"
        }

        fun lastUpdateUrl(appCode: String): String {
            return fortuneApiUrl() + "/" + segment() + "/" + appCode + "/last_update"
        }

        const val fortuneApiAuthId = "api_user"
        const val fortuneApiAuthPassword = "YOUR_FORTUNE_API_PASSWORD"

        /**
         * Starts as Point(), that is 0 by 0, and holds that value until some caller assigns it.
         */
        var displaySize = Point()

        const val externalAppCode = "jzseer"

        // appCode and itemcd do not change the URL
        fun resultUrl(appCode: String, itemcd: String): String {
            // When forDebug is true, "_test2" is appended directly to the webapi segment.
            // Otherwise the empty string keeps the path unchanged, and externalAppCode fills the
            // next segment.
            return "https://service.result-provider.example/webapi" + (forDebug.then("_test2") ?: "") + "/" + externalAppCode + "/SenpoResult"
        }

        const val appType = 2
        const val onayamiAppCode = "WKO"
        const val dailyFortuneItemcd = "JZ007000"
        const val basicFortuneItemcd1 = "JZ007100"
        const val basicFortuneItemcd2 = "JZ007200"
        /**
         * Three item codes. tarotRecommendItemcds below follows the same three-entry shape.
         */
        val seeThroughRecommendItemcd = listOf("JZ009200", "JZ009300", "JZ009400")
        val tarotRecommendItemcds = listOf("JZ009500", "JZ009600", "JZ009700")
        /**
         * Holds the same code as dailyFortuneItemcd, but it is a separate constant, so changing
         * one does not change the other.
         */
        const val slideDailyFortuneItemcd = "JZ007000"
        /**
         * Four entries, the same count as gifMenuFirstText and gifMenuSecondText.
         */
        val gifMenuItemcd = listOf("JZ000600", "JZ001700", "JZ003600", "JZ000400")
        const val skipMonthlyContractStatusCheck = false
        const val skipPurchase = false
        const val monthlyContractPurchaseId = "jp.co.jalralio.getsugakuwakita.monthly"

        // preResult
        const val preResultProfileNothingMainMessage = "プロフィールが登録されていません。"
        const val preResultProfileNothingSubMessage = "OKを押すとプロフィール登録画面へ移動します。"
        const val preResultProfileShortageMainMessage = "プロフィール情報が不足しています。"
        const val preResultProfileShortageSubMessage = "このメニューは二人用メニューです。自分と相手のプロフィールを入力してください。「OK」を押すとプロフィール登録画面へ移動します。"
        const val connectionErrorMainMessage = "サーバーとの通信に失敗しました。"
        const val connectionErrorSubMessage = "通信環境をお確かめ下さい。"
        const val isReviewdMainMessage = "レビューのお願い"
        const val isRecommendMessage = "いつもご利用誠にありがとうございます。こちらの鑑定は「★５のレビュー」を頂くことで、無料開放される特別メニューとなっております。"

        // for debug
        const val forDebug = false
        const val skipReleasedCheck = false

        // app data
        const val inquiryAddress = "info@fortune-maker.example"
        const val packageName = "jp.co.jalralio.getsugakuwakita"
        const val appName = "緻密描占"

        const val divinationIntroduction1 = ""
        const val divinationIntroduction2 = ""
        const val divinationIntroduction3 = ""

        /**
         * The whole multi-line text is joined at compile time into one const string. Runs of \n
         * produce the blank lines.
         */
        const val fortuneTellerText1 = "法律にも精通する認定心理士。日本を代表する、アストロロジャー。\n" +
                "その柔らかで独創的な鑑定と風貌、的中力が人気を博し、認定心理士、占い師として数多くの雑誌・テレビなどに取り上げられている。\n" +
                "\n" +
                "現在（2020年12月時点）テレビ東京「なないろ日和」にてレギュラーコーナー担当。有名女性誌（CanCam/NUMERO TOKYO/VOGUE JAPAN）など海外、日本を問わない有名女性誌で人気を博し、心理テストや占いを展開中。\n" +
                "\n" +
                "アプリ「マル見え心理テスト」はapple無料アプリ総合1位※を獲得し120万人がDL。アプリはTBS「王様のブランチ」、日テレ「Pon!」 などで紹介された。\n" +
                "\n" +
                "※2012年2月6日現在\n" +
                "\n" +
                "\n" +
                "\n" +
                "■書籍\n" +
                "・生まれた日はすべてを知っている　（2016年7月27日/河出書房新書）\n" +
                "・Birthday Stone 366　（2013年10月5日/扶桑社）等\n" +
                "\n" +
                "■テレビ\n" +
                "・「なないろ日和！」（テレビ東京）レギュラーコーナー（2020年12月時点）\n" +
                "・「村上マヨネーズ」行動心理　出演（2017年10月13日放送）\n" +
                "・「めざましテレビ」ピース又吉さんの恋愛観を診断（2017年5月8日放送）\n" +
                "・「フジモンとやりたい10のこと」（AbemaTV/2017年5月31日放送）等\n" +
                "\n" +
                "■資格\n" +
                "・ホロスコープ鑑定士\n" +
                "・スピリチュアルタロット士\n" +
                "・風水鑑定士\n" +
                "・天然石鑑定士\n" +
                "・メンタル心理ヘルスカウンセラー等\n" +
                "\n" +
                " \n" +
                "■星野ミライ　公式ブログ\n" +
                "「占い師/心理テストクリエーター星野ミライオフィシャルブログ」\n" +
                "https://blog.fortune-teller.example/"

        const val fortuneTellerText2 = "“占い”は、人生の羅針盤です。たった一度きりの人生を彩り、あなたらしく幸せに向かうための設計図だと言えます。長い一生の中では、何をやっても上手く行かない時、不運が重なってしまう時が…… 残念ながらあります。仕事や恋愛、人間関係に疲れ、目標を見失ってしまうことも少なからずあるでしょう。\n" +
                "\n" +
                "そんな時こそ“占い”は、あなたにその原因と解決法を教えてくれます。なぜ今苦しいのか、なぜこの人とは上手く行かないのか……理由が明らかになれば、誰かのせいにしたり、自分自身を責めたりすることもなくなるでしょう。\n" +
                "人生はまさに選択の連続です。靴をどちらから履こう？ といった些細なことから、結婚相手は誰？といった一生を左右するようなものまで、人はあらゆる場面で「選ぶ」という行為にさらされます。そして、その中からできる限り最良の結末を選びとりたいと、誰もが願っているでしょう。\n" +
                "\n" +
                "人生は回り道も必要だとは思います。しかし同時にタイムリミットもあります。だからこそ、“占い”を活かしてください。運を上手に味方につければきっとあなたの人生は、好転していくはず。\n" +
                "星と暦から導かれるメッセージが、あなたのベストな選択の手助けになってくれれば幸いです。どうかあなたの人生に虹がかかりますように。"

        const val lineDefaultDisplayWidth = 568

        // mail
        const val mailTitle = "問い合わせ：" + projectName
        /**
         * appName is a const, so the body is assembled at compile time. The device-info line
         * carries the literal text <description>, and nothing in this object substitutes it.
         */
        const val mailBody = "平素は" + appName + "をご愛顧いただき誠にありがとうございます。\n" +
                "以下お問い合わせ内容をご記述の上、送信ボタンを押していただけますようお願いいたします。\n" +
                "\n" +
                "◆端末情報：<description>\n" +
                "◆メニュー名：\n" +
                "◆お名前：\n" +
                "◆お問い合わせ内容：\n" +
                "\n" +
                "\n"
        const val iconAdDataUrl = "https://app.fortune-maker.example/AppManager/apps/sort/recent?os=android&num=15"

        fun iconAdImageUrl(projectName: String): String {
            // The parameter shadows the companion's projectName constant, so the argument is the
            // value placed into the file name.
            return "https://img.fortune-maker.example/dev/app/images/Icon@2x-" + projectName + ".png"
        }

        const val appManagerDataUrl = "https://app.fortune-maker.example/AppManager/apps/show?packagename=jp.co.jalralio.getsugakuwakita"
        const val fortuneAppNaviUrl = "https://app.fortune-maker.example/osusume/osusumes"

        fun newAppInfoGeneratorUrl(): String {
            // The isTest query value is the string "true" or "false", chosen by forDebug. Under
            // the current constant it is "false".
            return "https://app.fortune-maker.example/NewAppInfoGenerator/json/show?flag[isAndroid]=true&flag[isTest]=" + (forDebug.then("true") ?: "false")
        }

        // always points to the development domain
        fun sendPurchaseDataUrl(): String {
            return "https://" + developmentDomain + "/gazer/purchase?"
        }

        const val gcmSenderId = "YOUR_GCM_SENDER_ID"
        const val gcmAddTermUrl = "https://app.fortune-maker.example/GCMServer/register"

        fun advertisingUrl(adNumber: Int): String {
            // Uses the companion's projectName constant, not a parameter. For adNumber 3 the path
            // ends in /<projectName>/ad3.html.
            return "https://www.fortune-maker.example/dev/ad_android/" + projectName + "/ad" + adNumber + ".html"
        }

        /**
         * Mutable and initially empty, so readers get an empty string until some caller assigns a
         * value.
         */
        var appraisalBirthdayValue = ""

        /**
         * Its single entry also appears in menuCategories.
         */
        val hasProblemAppleReviewCategory = arrayListOf("官能")

        /**
         * Ten field keys: five for the user, then the same five prefixed with target for the other
         * person.
         */
        val useProfiles = arrayListOf("fullName", "birthday", "birthtime", "fromPref", "gender", "targetFullName", "targetBirthday", "targetBirthtime", "targetFromPref", "targetGender")

        val menuCategories = arrayListOf("完全無料", "特別パック", "年運", "人生", "出会い", "恋愛", "不倫", "復縁", "結婚", "仕事", "あの人の気持ち", "片想い", "2人の宿縁", "官能", "恋の行方", "苦しい恋", "復活愛", "特別価格あの人の気持ち",  "離婚", "金運")

        val gifMenuFirstText = listOf("あなたとあの人に存在する縁を星から\n読み解いていきましょう。", "大好きなあの人と関係を深めていくために…", "好きな気持ちが止められないその片想い\nこれからどうなるのか…", "あなたの愛運命を知り、1つ1つ紐解いて\n結婚に繋がる縁を見つけましょう。")
        val gifMenuSecondText = listOf("お2人にある特別な縁が、これから現実に\nどう影響するのか詳しく見ていきましょう。", "今、あなたに聞いていただきたい言葉があります。\nあの人のあなたへの想いをお伝えいたします。", "気になるあの人の本心、この恋の結末、\n余すことなくお伝えします。", "さぁ、あなたの運命のお相手は…\nどうかお聞き逃しの無いように。")
        /**
         * A plain val, not a const, although its value is fixed at 8.
         */
        val inputEditTextLength = 8

        /**
         * Declared var over an ArrayList, so callers can both replace the list and change its
         * contents.
         */
        var bloodList = arrayListOf("A型", "B型", "O型", "AB型")

        /**
         * 48 entries: index 0 is the unknown choice, followed by the 47 prefectures. Like
         * bloodList, both the reference and the contents are mutable.
         */
        var fromPrefList = arrayListOf("不明", "北海道", "青森県", "岩手県", "宮城県", "秋田県", "山形県", "福島県", "茨城県", "栃木県", "群馬県", "埼玉県", "千葉県", "東京都", "神奈川県", "新潟県", "富山県", "石川県", "福井県", "山梨県", "長野県", "岐阜県", "静岡県", "愛知県", "三重県", "滋賀県", "京都府", "大阪府", "兵庫県", "奈良県", "和歌山県", "鳥取県", "島根県", "岡山県", "広島県", "山口県", "徳島県", "香川県", "愛媛県", "高知県", "福岡県", "佐賀県", "長崎県", "熊本県", "大分県", "宮崎県", "鹿児島県", "沖縄県")

        /**
         * The result type is T? even when T itself is non-null, so callers need ?: or a null
         * check. The argument is evaluated before the call whether the receiver is true or false.
         */
        infix fun <T> Boolean.then(other: T): T? = if (this) {
            other
        } else {
            null
        }

    }

}
