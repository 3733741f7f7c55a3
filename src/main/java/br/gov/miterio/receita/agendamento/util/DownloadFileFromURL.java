/*
 * Downloads one URL into a file in the app's external cache while a progress dialog is shown.
 * onPreExecute opens the dialog on the UI thread, doInBackground fetches with a GET and writes the
 * body through saveFile, and onPostExecute closes the dialog whether or not the download worked.
 * The result is the written File, or null after any error.
 */
package br.gov.miterio.receita.agendamento.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.gov.miterio.receita.agendamento.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FilenameUtils;

public class DownloadFileFromURL extends AsyncTask<Void, Void, File> {

    private final String TAG = "DownloadFileFromURL";

    private final String downloadUrl;
    /**
     * Created in onPreExecute, which runs before onPostExecute, so onPostExecute can dismiss it.
     */
    private ProgressDialog dialog;
    private final Context mContext;

    public DownloadFileFromURL(Context context , String fileUrl) {
        super();
        downloadUrl = fileUrl;
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The final true makes the dialog indeterminate: it shows no percentage, only that work is
        // in progress.
        dialog = ProgressDialog.show(mContext, mContext.getString(R.string.alertDialogTitle), mContext.getString(R.string.alertDialogProcessando), true);
    }

    @Override
    protected File doInBackground(Void... voids) {
        File file = null;

        try {
            URL url = new URL(downloadUrl);

            // Saved in the external cache under the URL's file name
            file = new File(mContext.getExternalCacheDir(), FilenameUtils.getName(url.getPath()));

            // An earlier copy with the same name is replaced rather than appended to; for a URL
            // path ending in "/docs/guia.pdf" the file is guia.pdf in the external cache
            // directory.
            if (!file.exists()) {
                if (file.createNewFile()) {
                    Log.e(TAG, "File Created");
                }
            } else {
                if (file.delete()) {
                    Log.e(TAG, "File Deleted");
                    if (file.createNewFile()) {
                        Log.e(TAG, "File Created");
                    }
                }
            }

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            // try-with-resources closes the stream before the finally disconnects. An HTTP error
            // status makes getInputStream throw, which ends in the null result.
            try (InputStream inputStream = urlConnection.getInputStream()) {
                saveFile(file, inputStream);
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, from the URL to the last byte written, returns null.
            Log.e(TAG, e.getMessage());
            file = null;
        }
        return file;
    }

    private void saveFile(File file, InputStream inputStream) throws IOException {

        try {
            try (FileOutputStream fileOutput = new FileOutputStream(file)) {

                // Copies in 1 KB chunks. read returns -1 at the end of the stream, which ends the
                // loop, and only the bytes read in each pass are written.
                byte[] buffer = new byte[1024];
                int bufferLength = 0;

                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, bufferLength);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // Rethrown after logging so that doInBackground's catch turns the failure into a null
            // result.
            throw e;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);

        dialog.dismiss();
    }

}
