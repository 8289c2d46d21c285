/*
 * Compares the installed app version with server-supplied minimum and target versions and, when
 * the app is behind, walks the user through downloading and installing a new package.
 * checkUpdateInfo picks a forced or an optional prompt. Accepting it opens a progress dialog and
 * starts a background thread that streams the file to local storage, posting progress, completion
 * or error messages to a Handler. The Handler updates the dialog and, once the download is done,
 * checks the file's signatures before handing it to the system installer. The callback fires only
 * when no update is needed or the optional update is skipped.
 */
package com.bravofen.app.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.bravofen.app.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateUtil {

    public interface UpdateCallback {
        void onUpdateDone();
    }

    /**
     * Kept from the latest checkUpdateInfo call; the skip button reads it later.
     */
    private UpdateCallback m_callback = null;

    /**
     * One shared instance. getInstance overwrites m_context on every call, so dialogs and the
     * install use whichever context was passed last.
     */
    private static UpdateUtil m_instance = null;
    /**
     * The download directory and file path are fixed when the class loads, from
     * Utility.getWritablePath().
     */
    private static final String savePath = Utility.getWritablePath() + "temp/";
    private static final String saveFileName = savePath + "sonar.apk";
    private static Context m_context = null;

    private ProgressBar m_progressBar;
    private Dialog m_noticeDialog;
    /**
     * Written by the Cancel button on the UI thread and polled by the download thread after each
     * chunk is written; reset to false when a download starts.
     */
    private boolean interceptFlag = false;

    private Dialog m_downloadDialog;
    private String m_strDownloadUrl;

    /**
     * Message codes the download thread sends to m_handler.
     */
    private static final int DOWN_UPDATE = 1;

    private static final int DOWN_OVER = 2;

    private static final int DOWN_ERROR = 3;

    /**
     * Last computed percentage, written by the download thread and read by the handler on
     * DOWN_UPDATE.
     */
    private int m_progress;

    private Thread m_downLoadThread;

    public static UpdateUtil getInstance(Context context)
    {
        if (m_instance == null)
        {
            m_instance = new UpdateUtil();
        }
        m_context = context;
        return m_instance;
    }

    public void checkUpdateInfo(String majorVersion, String minVersion, String downloadUrl, UpdateCallback callback)
    {
        m_callback = callback;
        m_strDownloadUrl = downloadUrl;
        // Used when the package lookup throws, so the comparisons below still run.
        final String defaultVersionName = "1.0.0";
        String versionName = defaultVersionName;
        try
        {
            PackageManager pmManager = m_context.getPackageManager();
            PackageInfo pkgInfo = pmManager.getPackageInfo(m_context.getPackageName(), 0);
            versionName = pkgInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // The minimum version is tested first, so a positive versionCompare result for minVersion
        // against the installed name forces the update even when the target version is also newer.
        if (Utility.versionCompare(minVersion, versionName) > 0)
        {
            showNoticeDialog(true);
        }
        else if (Utility.versionCompare(majorVersion, versionName) > 0)
        {
            showNoticeDialog(false);
        }
        else
        {
            if (m_callback != null)
            {
                m_callback.onUpdateDone();
            }
        }
    }

    /**
     * blMust true builds a prompt with only a download button; false adds a skip button that
     * finishes through the callback. The dialog is kept in m_noticeDialog so a failed download can
     * show it again.
     */
    private void showNoticeDialog(boolean blMust)
    {
        if (blMust)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
            builder.setTitle(m_context.getString(R.string.download_title));
            builder.setMessage(m_context.getString(R.string.download_text_for_must_to_update));
            builder.setPositiveButton(m_context.getString(R.string.download_download_button), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();

                    showDownloadDialog();
                }
            });
            m_noticeDialog = builder.create();
            m_noticeDialog.show();
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
            builder.setTitle(m_context.getString(R.string.download_title));
            builder.setMessage(m_context.getString(R.string.download_text_for_need_to_update));
            builder.setPositiveButton(m_context.getString(R.string.download_download_button), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();

                    showDownloadDialog();
                }
            });
            builder.setNegativeButton(m_context.getString(R.string.download_skip_button), new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    if (m_callback != null)
                    {
                        m_callback.onUpdateDone();
                    }
                }
            });
            m_noticeDialog = builder.create();
            m_noticeDialog.show();
        }
    }

    /**
     * The progress bar is taken from the inflated layout before the download starts, because the
     * handler writes into it on every progress message.
     */
    private void showDownloadDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setTitle(m_context.getString(R.string.download_title));
        final LayoutInflater inflater = LayoutInflater.from(m_context);
        View v = inflater.inflate(R.layout.download_progress, null);
        m_progressBar = (ProgressBar) v.findViewById(R.id.progress);

        builder.setView(v);
        builder.setNegativeButton(m_context.getString(R.string.text_dialog_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // The flag stops the loop only at its next check after a write. The thread then
                // closes its streams and sends no DOWN_OVER, so nothing is installed.
                interceptFlag = true;
            }
        });
        m_downloadDialog = builder.create();
        m_downloadDialog.show();

        downloadApk();
    }

    private void downloadApk()
    {
        interceptFlag = false;
        m_downLoadThread = new Thread(mdownApkRunnable);
        m_downLoadThread.start();
    }

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * the instance. Messages from the download thread are handled there, where the dialogs can be
     * touched.
     */
    private Handler m_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DOWN_UPDATE:
                    m_progressBar.setProgress(m_progress);
                    break;
                case DOWN_OVER:
                    installApk();
                    break;
                case DOWN_ERROR:
                    // A failed download closes the progress dialog and brings back the update
                    // prompt, so the user can try again (or skip an optional update).
                    m_downloadDialog.dismiss();
                    m_noticeDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads 1024-byte chunks, adding each to the running count and sending DOWN_UPDATE before each
     * write. A read of zero or less ends the stream and sends DOWN_OVER.
     */
    private Runnable mdownApkRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                URL url = new URL(m_strDownloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.connect();
                int length = conn.getContentLength();
                InputStream ins = conn.getInputStream();
                // mkdir creates only the last directory level, so the parent from getWritablePath
                // must already exist.
                File file = new File(savePath);
                if (!file.exists())
                {
                    file.mkdir();
                }
                File ApkFile = new File(saveFileName);
                FileOutputStream fos = new FileOutputStream(ApkFile);
                int count = 0;
                byte buf[] = new byte[1024];
                while (true)
                {
                    int numread = ins.read(buf);
                    count += numread;
                    // Percentage of the reported content length; for example, 524288 of 1048576
                    // bytes gives 0.5 × 100 = 50.
                    m_progress = (int) (((float) count / length) * 100);
                    m_handler.sendEmptyMessage(DOWN_UPDATE);
                    if (numread <= 0)
                    {
                        m_handler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                    if (interceptFlag)
                    {
                        break;
                    }
                }
                fos.close();
                ins.close();
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
                // Both a malformed URL and an I/O failure send DOWN_ERROR, which the handler
                // processes on its own thread.
                m_handler.sendEmptyMessage(DOWN_ERROR);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                m_handler.sendEmptyMessage(DOWN_ERROR);
            }
        }
    };

    /**
     * Runs on the handler's thread after DOWN_OVER. It returns quietly if the file is missing, and
     * deletes the file rather than installing it when its signatures differ from the installed
     * app's.
     */
    private void installApk()
    {
        File apkfile = new File(saveFileName);
        if (!apkfile.exists())
        {
            return;
        }
        if (!isSignedLikeInstalledApp(apkfile))
        {
            apkfile.delete();
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m_context.startActivity(i);
    }

    /**
     * Returns true only when the archive parses, carries at least one signature, declares this
     * app's package name and has the same set of signatures as the installed package.
     */
    private boolean isSignedLikeInstalledApp(File apkfile)
    {
        PackageManager pm = m_context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !m_context.getPackageName().equals(archiveInfo.packageName))
        {
            return false;
        }
        try
        {
            PackageInfo installedInfo = pm.getPackageInfo(m_context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null)
            {
                return false;
            }
            // Comparing as sets ignores the order and duplicates of the two signature arrays.
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
    }
}
