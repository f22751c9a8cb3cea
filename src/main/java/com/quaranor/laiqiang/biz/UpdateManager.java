/*
 * Checks the installed version code against the latest version the server reports, shows an update
 * prompt when needed, downloads the new APK to external storage and hands it to the system
 * installer. checkVersion fills the androidversion, androidUrl and isUpdate fields from the server
 * reply, and later steps read them: showUpdateDialog uses isUpdate to decide whether a "later"
 * button appears, and downloadApk fetches androidUrl. Until a successful check, these fields keep
 * their defaults of 0, "" and "mayupdate". A user's choice to postpone is stored through
 * UserCoreInfo's update state, and checkVersion reads it back on later checks. The listener is
 * told either to continue to login or that the check failed.
 */
package com.quaranor.laiqiang.biz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.quaranor.laiqiang.R;
import com.quaranor.laiqiang.api.ApiUser;
import com.quaranor.laiqiang.api.LocalString;
import com.quaranor.laiqiang.view.CustomDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

    private static String TAG = "UpdateManager";
    private onCheckListener listener;
    /**
     * 服务端返回的最新版本号
     */
    private int androidversion = 0;
    /**
     * 服务端返回的最新安装包地址
     */
    private String androidUrl = "";
    /**
     * 是否要强制更新（还是暂时更新都由服务端控制）
     */
    private String isUpdate = "mayupdate";
    /**
     * 是否上次选择了暂不更新
     */
    private int userUpdate = 0;

    /**
     * Used for the package lookup, HTTP calls, the preference store, the dialog, toasts and
     * starting the installer activity.
     */
    private Context context;

    /**
     * onCheckError reports a failed request, a server error code or an unparsable reply. goLogoin
     * lets the caller carry on unless a forced update has stopped the flow.
     */
    public interface onCheckListener {
        void onCheckError();
        void goLogoin();
    }

    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * 检测本地版本和服务器版本
     *
     * @param listener
     */
    public void checkVersion(final onCheckListener listener) {

        // Read before the request is sent so the callback can compare against it.
        final int localVersion = getVersion();

        MyAsyncHttpClient.get(context, ApiUser.get_version(),
            new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                    // Decoded with the platform default charset before JSON parsing.
                    String result = new String(responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String resultcode = jsonObject.optString("result");
                        if (LocalString.RESULT_OK.equals(resultcode)) {
                            androidUrl = jsonObject.optString("androidurl");
                            // optInt yields 0 when the key is missing, so a reply without a
                            // version never counts as newer than a real install.
                            androidversion = jsonObject.optInt("androidversion");
                            isUpdate = jsonObject.optString("androidisupdate");

                            // For example, local 5 and server 6 enter the update branch. Local 6
                            // and server 6 skip it and go straight to goLogoin.
                            if (localVersion < androidversion) {
                                // A stored 1 means the user pressed the postpone button in an
                                // earlier prompt.
                                userUpdate = UserCoreInfo.getUpdateSate(context);
                                /**
                                 * 弹出下载dialog
                                 */
                                if ("mustupdate".equals(isUpdate) || userUpdate < 1) {
                                    showUpdateDialog(listener);
                                    // A forced update returns here without goLogoin, so login
                                    // waits on the dialog. An optional update calls goLogoin right
                                    // away without waiting for a button.
                                    if ("mustupdate".equals(isUpdate)) {
                                        return;
                                    }
                                }
                            }
                            listener.goLogoin();
                        } else if (LocalString.RESULT_ERROR.equals(resultcode)){
                            Log.v(TAG, "获取服务端版本失败");
                            listener.onCheckError();
                        }
                    } catch (JSONException e) {
                        // A parse failure is reported to the caller in the same way as a server
                        // error.
                        e.printStackTrace();
                        listener.onCheckError();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                    Log.v(TAG, "网络请求失败");
                    listener.onCheckError();
                }

            });
    }

    /**
     * 获取程序版本
     * @return
     */
    public int getVersion() {
        // Stays 0 if the package lookup throws, which makes any positive server version look
        // newer.
        int versioncode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            PackageManager pm = context.getPackageManager();
            // Flags of 0 ask only for the basic package info, which includes versionCode.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName() ,0);
            versioncode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versioncode;
    }

    /**
     * 弹出下载dialog
     */
    public void showUpdateDialog(final onCheckListener listener) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle("版本更新");
        builder.setMessage("检测到最新版本，是否更新？");
        // Starts the download straight away, with no listener callback.
        builder.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                downloadApk();
            }
        });

        // Only the exact value "mayupdate" adds a postpone button. "mustupdate", or an empty
        // string from a missing key, leaves the prompt with only the update button.
        if ("mayupdate".equals(isUpdate)) {
            builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Writing 1 suppresses later optional prompts, because checkVersion prompts
                    // only while this state is below 1.
                    UserCoreInfo.setUpdateState(context, 1);
                }
            });
        }
        builder.createDialog().show();
    }

    /**
     * 下载apk
     */
    public void downloadApk() {
        // Without mounted external storage, a toast is shown and nothing is downloaded.
        if (! Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(
                    context,
                    context.getString(R.string.photopicker_no_sdcard), Toast.LENGTH_SHORT).show();
        } else {
            // Fetches androidUrl from the last checkVersion reply. The whole APK arrives in memory
            // as one byte array.
            MyAsyncHttpClient.get(context, androidUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    FileOutputStream fos = null;
                    BufferedOutputStream bos = null;
                    // The path is built by plain concatenation, so a separator must already sit
                    // between IMAGE_PATH and APK_NAME for the file to land in the directory
                    // checked below.
                    String updateSavefile = LocalString.IMAGE_PATH + LocalString.APK_NAME;
                    File file = new File(updateSavefile);
                    File saveFileP = new File(LocalString.IMAGE_PATH);
                    try {
                        // mkdir creates only the last directory level. If it fails, the method
                        // returns with no message to the user.
                        if (! saveFileP.exists() && ! saveFileP.mkdir()) {
                            return;
                        }
                        // An older APK at the same path is removed so that a fresh file is
                        // created.
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        fos = new FileOutputStream(file);
                        bos = new BufferedOutputStream(fos);
                        bos.write(responseBody);
                        installFile(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closing the buffered stream also closes fos, so the second close below
                        // has no further effect.
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Shown for any HTTP failure of the APK download.
                    Toast.makeText(context, "网络异常，下载失败，请到各大市场更新来抢！", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 安装apk文件
     *
     * @param file
     */
    public void installFile(File file) {
        // VIEW with the APK MIME type asks the system package installer to open the file.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.fromFile(file));
        intent.setType("application/vnd.android.package-archive");
        // On Intent, setType clears previously set data and setData clears the type, so only this
        // combined call leaves both in place.
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
