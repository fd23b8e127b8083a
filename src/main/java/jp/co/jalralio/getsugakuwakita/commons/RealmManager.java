/*
 * Holds one Realm instance, opened in the constructor, and wraps every query and write the app
 * makes. Most saves go through replace, which deletes the rows a query finds and copies in the new
 * objects in one transaction, so readers see either the old set or the new one. No method here
 * deletes profiles or appraisal history; each new row of those takes the highest stored id plus
 * one. Reads return live RealmResults or managed objects tied to this instance.
 */
package jp.co.jalralio.getsugakuwakita.commons;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import jp.co.jalralio.getsugakuwakita.model.realm.AppraisalHistoryParams;
import jp.co.jalralio.getsugakuwakita.model.realm.ContentsInfoParams;
import jp.co.jalralio.getsugakuwakita.model.realm.IconAdParams;
import jp.co.jalralio.getsugakuwakita.model.realm.NewAppInfoGeneratorParams;
import jp.co.jalralio.getsugakuwakita.model.realm.PreResultParams;
import jp.co.jalralio.getsugakuwakita.model.realm.ProfileParams;
import jp.co.jalralio.getsugakuwakita.model.realm.ResultImageParams;
import jp.co.jalralio.getsugakuwakita.model.realm.ResultSubMenuParams;
import jp.co.jalralio.getsugakuwakita.model.realm.SelectedDataParams;

/**
 * Reads and writes the app's local data: menus, pre-results, results, profiles, the selection,
 * the appraisal history, icon ads and the new-app notice.
 */
public class RealmManager {
    /**
     * A Realm instance is confined to the thread that opened it, so this manager must be used on
     * the thread that built it.
     */
    private final Realm realm;

    public RealmManager(Context context) {
        // Realm.init must come before getDefaultInstance.
        Realm.init(context);
        realm = Realm.getDefaultInstance();
    }

    /** Replaces every stored row that the query finds with the given objects. */
    private <E extends RealmObject> void replace(RealmQuery<E> query, List<E> objects) {
        // Delete and copy share one transaction. An empty list leaves the query's rows deleted and
        // adds nothing.
        realm.beginTransaction();
        query.findAll().deleteAllFromRealm();
        for (E object : objects) {
            // copyToRealm stores a managed copy; the passed object stays unmanaged, so later edits
            // to it are not saved.
            realm.copyToRealm(object);
        }
        realm.commitTransaction();
    }

    // contents info

    public RealmQuery<ContentsInfoParams> getContentsInfoQuery(String appCode) {
        // Other reads chain more conditions onto this query, as the two-argument getContentsInfo
        // does with itemcd.
        return realm.where(ContentsInfoParams.class).equalTo("appCode", appCode);
    }

    public RealmResults<ContentsInfoParams> getContentsInfo(String appCode) {
        // Ascending orderNum, the order field the server sends.
        return getContentsInfoQuery(appCode).findAll().sort("orderNum", Sort.ASCENDING);
    }

    public ContentsInfoParams getContentsInfo(String appCode, String itemcd) {
        // null when no menu matches; if several match, findFirst returns just one.
        return getContentsInfoQuery(appCode).equalTo("itemcd", itemcd).findFirst();
    }

    public void saveContentsInfo(String appCode, List<ContentsInfoParams> contentsInfoDatas) {
        replace(getContentsInfoQuery(appCode), contentsInfoDatas);
    }

    // pre-result and result

    public RealmResults<PreResultParams> getPreResult(String itemcd) {
        return realm.where(PreResultParams.class).equalTo("itemcd", itemcd).findAll();
    }

    public void savePreResult(String itemcd, List<PreResultParams> preResultDatas) {
        replace(realm.where(PreResultParams.class).equalTo("itemcd", itemcd), preResultDatas);
    }

    public RealmResults<ResultSubMenuParams> getResultSubMenu(String itemcd) {
        // Sorting by id restores the array order, since CommonMethods.saveResult stores positions
        // as ids.
        return realm.where(ResultSubMenuParams.class).equalTo("itemcd", itemcd).findAll().sort("id", Sort.ASCENDING);
    }

    public RealmResults<ResultImageParams> getResultImage(String itemcd) {
        return realm.where(ResultImageParams.class).equalTo("itemcd", itemcd).findAll();
    }

    public void saveResult(String itemcd, List<ResultSubMenuParams> resultSubMenuDatas, List<ResultImageParams> resultImageDatas) {
        // Two transactions, so the sub-menus are replaced before the image row is.
        replace(realm.where(ResultSubMenuParams.class).equalTo("itemcd", itemcd), resultSubMenuDatas);
        replace(realm.where(ResultImageParams.class).equalTo("itemcd", itemcd), resultImageDatas);
    }

    // profile

    public RealmResults<ProfileParams> getProfile() {
        // Ascending id, which is creation order, since saveProfile always takes the highest id
        // plus one.
        return realm.where(ProfileParams.class).findAll().sort("id", Sort.ASCENDING);
    }

    public ProfileParams getProfile(int id) {
        // null when no profile has this id; CommonMethods.saveResult then posts an empty profile.
        return realm.where(ProfileParams.class).equalTo("id", id).findFirst();
    }

    /** The latest saved profile, or null when none is saved. */
    public ProfileParams getLastProfile() {
        return getProfile().last();
    }

    /** Saves the profile as a new one with the next id. */
    public void saveProfile(ProfileParams profileParams) {
        ProfileParams lastProfile = getLastProfile();
        // The ascending id sort makes the last profile the one with the highest id: with ids 1 to
        // 3 stored, the new profile gets 4. The caller's object has its id set as a side effect.
        profileParams.setId(lastProfile == null ? 1 : lastProfile.getId() + 1);
        realm.beginTransaction();
        // Each call adds a new row; nothing here updates an existing profile.
        realm.copyToRealm(profileParams);
        realm.commitTransaction();
    }

    // selected data

    /** The current selection; an empty one (itemcd "", index -1) when nothing was selected. */
    public SelectedDataParams getSelectedData() {
        // saveSelectedData keeps at most one row, so findFirst reads that one.
        SelectedDataParams selectedDataParams = realm.where(SelectedDataParams.class).findFirst();
        // The fallback is a new unmanaged object and is not stored; changes to it are lost.
        return selectedDataParams == null ? new SelectedDataParams() : selectedDataParams;
    }

    public void saveSelectedData(String appCode, String itemcd, String beforeViewName, int selectedAppraisalHistoryIndexNumber) {
        SelectedDataParams selectedDataParams = new SelectedDataParams();
        selectedDataParams.setAppCode(appCode);
        selectedDataParams.setItemcd(itemcd);
        selectedDataParams.setBeforeViewName(beforeViewName);
        selectedDataParams.setSelectedAppraisalHistoryIndexNumber(selectedAppraisalHistoryIndexNumber);
        // A query with no condition matches every row, so all old selections are deleted and only
        // this one remains.
        replace(realm.where(SelectedDataParams.class), Collections.singletonList(selectedDataParams));
    }

    // appraisal history

    /** The history, grouped by profile in the order the profiles were made. */
    public RealmResults<AppraisalHistoryParams> getAppraisalHistory() {
        // Sorted by profileId alone; no second key orders the rows within one profile.
        return realm.where(AppraisalHistoryParams.class).findAll().sort("profileId", Sort.ASCENDING);
    }

    public AppraisalHistoryParams getAppraisalHistory(int id) {
        return realm.where(AppraisalHistoryParams.class).equalTo("id", id).findFirst();
    }

    public boolean getAppraisalHistoryFound(String appCode, String itemcd, int profileId) {
        // True only when a row matches all three of appCode, itemcd and profileId.
        return realm.where(AppraisalHistoryParams.class).equalTo("appCode", appCode).equalTo("itemcd", itemcd)
                .equalTo("profileId", profileId).findFirst() != null;
    }

    public void saveAppraisalHistory(String appCode, String itemcd, int profileId) {
        // The id sort makes last() the highest id: stored ids 1 to 4 give the new row 5.
        AppraisalHistoryParams lastHistory = realm.where(AppraisalHistoryParams.class).findAll().sort("id", Sort.ASCENDING).last();
        AppraisalHistoryParams appraisalHistoryParams = new AppraisalHistoryParams();
        appraisalHistoryParams.setId(lastHistory == null ? 1 : lastHistory.getId() + 1);
        appraisalHistoryParams.setAppCode(appCode);
        appraisalHistoryParams.setItemcd(itemcd);
        appraisalHistoryParams.setProfileId(profileId);
        realm.beginTransaction();
        realm.copyToRealm(appraisalHistoryParams);
        realm.commitTransaction();
    }

    // icon ads and new-app notice

    public RealmResults<IconAdParams> getIconAd() {
        // Unsorted; makeIconAd lists them in the order Realm returns.
        return realm.where(IconAdParams.class).findAll();
    }

    public void saveIconAd(List<IconAdParams> iconAdDatas) {
        replace(realm.where(IconAdParams.class), iconAdDatas);
    }

    /** The stored new-app notice; an empty one (version "") before the first is saved. */
    public NewAppInfoGeneratorParams getNewAppInfoGenerator() {
        NewAppInfoGeneratorParams newAppInfoGeneratorParams = realm.where(NewAppInfoGeneratorParams.class).findFirst();
        // The fallback is unmanaged and unsaved.
        return newAppInfoGeneratorParams == null ? new NewAppInfoGeneratorParams() : newAppInfoGeneratorParams;
    }

    public void saveNewAppInfoGenerator(NewAppInfoGeneratorParams newAppInfoGeneratorParams) {
        // The unconditional query keeps at most one notice.
        replace(realm.where(NewAppInfoGeneratorParams.class), Collections.singletonList(newAppInfoGeneratorParams));
    }
}
