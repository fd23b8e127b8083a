/*
 * Shows a fixed profile screen: two long blocks of text drawn in white, plus a button that closes
 * the screen. onCreate first sets the layout, so every findViewById call after it can find its
 * view. It then passes the layout's progress bar to the inherited initialize, fills and colours
 * both text views, and wires the back button.
 */
package jp.co.jalralio.getsugakuwakita.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import jp.co.jalralio.getsugakuwakita.R
import jp.co.jalralio.getsugakuwakita.commons.getColor

class FortuneTellerActivity : CustomActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fortune_teller)
        initialize(findViewById<ProgressBar>(R.id.progressBar))

        val fortuneTellerText1 = findViewById<TextView>(R.id.fortuneTellerText1)
        // The text is set in code and replaces anything the layout gives this view; each \n in the
        // string starts a new line on screen.
        fortuneTellerText1.text = "法律にも精通する認定心理士。日本を代表する、アストロロジャー。\nその柔らかで独創的な鑑定と風貌、的中力が人気を博し、認定心理士、占い師として数多くの雑誌・テレビなどに取り上げられている。\n\n現在（2020年12月時点）テレビ東京「なないろ日和」にてレギュラーコーナー担当。有名女性誌（CanCam/NUMERO TOKYO/VOGUE JAPAN）など海外、日本を問わない有名女性誌で人気を博し、心理テストや占いを展開中。\n\nアプリ「マル見え心理テスト」はapple無料アプリ総合1位※を獲得し120万人がDL。アプリはTBS「王様のブランチ」、日テレ「Pon!」 などで紹介された。\n\n※2012年2月6日現在\n\n\n\n■書籍\n・生まれた日はすべてを知っている　（2016年7月27日/河出書房新書）\n・Birthday Stone 366　（2013年10月5日/扶桑社）等\n\n■テレビ\n・「なないろ日和！」（テレビ東京）レギュラーコーナー（2020年12月時点）\n・「村上マヨネーズ」行動心理　出演（2017年10月13日放送）\n・「めざましテレビ」ピース又吉さんの恋愛観を診断（2017年5月8日放送）\n・「フジモンとやりたい10のこと」（AbemaTV/2017年5月31日放送）等\n\n■資格\n・ホロスコープ鑑定士\n・スピリチュアルタロット士\n・風水鑑定士\n・天然石鑑定士\n・メンタル心理ヘルスカウンセラー等\n\n \n■鈴木花子　公式ブログ\n「占い師/心理テストクリエーター鈴木花子オフィシャルブログ」\nhttps://blog.example/fortune-teller/"
        // The commons getColor helper takes the activity as its context to resolve the colour
        // resource.
        fortuneTellerText1.setTextColor(getColor(this, R.color.whiteColor))

        val fortuneTellerText2 = findViewById<TextView>(R.id.fortuneTellerText2)
        fortuneTellerText2.text = "“占い”は、人生の羅針盤です。たった一度きりの人生を彩り、あなたらしく幸せに向かうための設計図だと言えます。長い一生の中では、何をやっても上手く行かない時、不運が重なってしまう時が…… 残念ながらあります。仕事や恋愛、人間関係に疲れ、目標を見失ってしまうことも少なからずあるでしょう。\n\nそんな時こそ“占い”は、あなたにその原因と解決法を教えてくれます。なぜ今苦しいのか、なぜこの人とは上手く行かないのか……理由が明らかになれば、誰かのせいにしたり、自分自身を責めたりすることもなくなるでしょう。\n人生はまさに選択の連続です。靴をどちらから履こう？ といった些細なことから、結婚相手は誰？といった一生を左右するようなものまで、人はあらゆる場面で「選ぶ」という行為にさらされます。そして、その中からできる限り最良の結末を選びとりたいと、誰もが願っているでしょう。\n\n人生は回り道も必要だとは思います。しかし同時にタイムリミットもあります。だからこそ、“占い”を活かしてください。運を上手に味方につければきっとあなたの人生は、好転していくはず。\n星と暦から導かれるメッセージが、あなたのベストな選択の手助けになってくれれば幸いです。どうかあなたの人生に虹がかかりますように。"
        fortuneTellerText2.setTextColor(getColor(this, R.color.whiteColor))

        val backButton = findViewById<Button>(R.id.backButton)
        // finish() closes only this activity, so the user returns to the screen that opened it.
        backButton.setOnClickListener {
            finish()
        }

    }
}
