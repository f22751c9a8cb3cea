/*
 * Starts the "com.android.camera.action.CROP" activity to crop either the file at mFilePath plus
 * mFileName or a caller-supplied Uri. The crop asks for a 330 by 330 JPEG written to mFilePath
 * plus the name from newCutPhotoFileName. Both paths start the crop with startActivityForResult
 * and LocalString.REQUESTCODE_PHOTO_CUT, so the calling activity must handle that request code. If
 * the crop cannot be started, the error message, or a string resource when the message is empty,
 * is shown as a toast.
 */
package com.quaranor.laiqiang.biz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.quaranor.laiqiang.R;
import com.quaranor.laiqiang.api.LocalString;

import java.io.File;

public class UserPicturePicker {

    /**
     * Requested output size in pixels; public so callers can use the same numbers.
     */
    public static final int mImageCutHeight = 330;
    public static final int mImageCutWidth = 330;
    /**
     * Passed as aspectX and aspectY. The ratio 9999:9998 is very close to 1:1 but not exactly
     * square.
     */
    private static final int mImageStandardWidth = 9999;
    private static final int mImageStandardHeight = 9998;
    /**
     * Starts the crop activity and supplies the toast context and resource strings.
     */
    private Activity mCurrentActivity;
    /**
     * The path and the names are joined by plain string concatenation, so any separator must
     * already be part of mFilePath.
     */
    private String mFilePath = null;
    private String mFileName = null;

    public UserPicturePicker(Activity activity, String FilePath,
                             String FileName) {
        mCurrentActivity = activity;
        mFilePath = FilePath;
        mFileName = FileName;
    }

    /**
     * 从文件中剪切图片
     */
    public void cutImageFromFile() {
        File oldFile = new File(mFilePath + mFileName);
        String imageType = newCutPhotoFileName();
        // The cropped output goes into the same directory as the source file.
        File mCutPhotoSavePath = new File(mFilePath + imageType);
        try {
            // If no installed activity handles this action, starting it throws and the catch below
            // shows a toast.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(oldFile), "image/*");
            intent.putExtra("crop", "true");

            // 设置裁剪框的宽高比例
            intent.putExtra("aspectX", mImageStandardWidth);
            intent.putExtra("aspectY", mImageStandardHeight);

            // 设置裁剪图片的输出尺寸
            intent.putExtra("outputX", mImageCutWidth);
            intent.putExtra("outputY", mImageCutHeight);
            intent.putExtra("output", Uri.fromFile(mCutPhotoSavePath));
            intent.putExtra("outputFormat", "JPEG");
            // Requests the bitmap in the result extras in addition to writing the output file.
            intent.putExtra("return-data", true);

            // 不完全支持缩放，使其与outputX和outputY一起使用时去除黑框
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            // The result comes back to this activity's onActivityResult under
            // REQUESTCODE_PHOTO_CUT.
            mCurrentActivity.startActivityForResult(intent,
                    LocalString.REQUESTCODE_PHOTO_CUT);
        } catch (Throwable e) {
            String err_msg = e.getMessage();
            // Falls back to a resource string when the exception has no message, or an empty one.
            if (err_msg == null || err_msg.length() < 1) {
                err_msg = mCurrentActivity
                        .getString(R.string.resume_photopicker_cut_image_unkown_error);
            }
            Toast.makeText(mCurrentActivity, err_msg,
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 从Uri中剪切图片
     *
     * @param imageUri
     */
    public void cutImageFromUrI(Uri imageUri) {
        // Unlike cutImageFromFile, the source comes from the caller's Uri, while the output path
        // is built the same way.
        String imageType = newCutPhotoFileName();
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(imageUri, "image/*");

            File mCutPhotoSavePath = new File(
                    mFilePath + imageType);

            intent.putExtra("crop", "true");

            // 设置裁剪框的宽高比例
            intent.putExtra("aspectX", mImageStandardWidth);
            intent.putExtra("aspectY", mImageStandardHeight);

            // 设置裁剪图片的输出尺寸

            intent.putExtra("outputX", mImageCutWidth);
            intent.putExtra("outputY", mImageCutHeight);

            intent.putExtra("output", Uri.fromFile(mCutPhotoSavePath));
            intent.putExtra("outputFormat", "JPEG");
            intent.putExtra("return-data", true);

            // 不完全支持缩放，使其与outputX和outputY一起使用时去除黑框
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);

            mCurrentActivity.startActivityForResult(intent,
                    LocalString.REQUESTCODE_PHOTO_CUT);
        } catch (Throwable e) {
            String err_msg = e.getMessage();
            if (err_msg == null || err_msg.length() < 1) {
                err_msg = mCurrentActivity
                        .getString(R.string.resume_photopicker_cut_image_unkown_error);
            }
            Toast.makeText(mCurrentActivity, err_msg,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 生成一个新的裁剪照片命名。
     *
     * @return
     */
    public String newCutPhotoFileName() {
        // Returns the same constant on every call, so both crop methods target one fixed file name
        // in mFilePath, and each crop writes over the last.
        return LocalString.CUT_IMAGE_NAME;
    }

}
