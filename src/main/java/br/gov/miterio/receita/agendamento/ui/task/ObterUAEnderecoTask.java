/*
 * Loads a UA by numeroCAC in the background. When both the unit's coordinates and a last known
 * device location are available, it fills ua.distance with the straight-line distance. Call
 * setNumeroCAC, and optionally setLastLocation, before execute. An optional progress dialog spans
 * the work. Failures leave exception set and return null.
 */
package br.gov.miterio.receita.agendamento.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.UA;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ObterUAEnderecoTask extends AsyncTask<Void, Void, UA> {

    public Exception exception;

    public Activity activity;
    private String numeroCAC;
    private ProgressDialog dialog;
    private final boolean silent;
    /**
     * Optional; when null, getDistance returns 0.
     */
    private Location lastLocation;

    public ObterUAEnderecoTask(Activity activity) {

        this.activity = activity;
        this.silent = true;
    }

    public ObterUAEnderecoTask(Activity activity, boolean silent) {

        this.activity = activity;
        this.silent = silent;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        if (!silent) {

            this.dialog = ProgressDialog.show(
                    this.activity,
                    this.activity.getString(R.string.alertDialogTitle),
                    this.activity.getString(R.string.alertDialogProcessando),
                    true);
        }
    }

    @Override
    protected void onPostExecute(UA ua) {

        super.onPostExecute(ua);

        if (!silent) {

            this.dialog.dismiss();
        }
    }

    @Override
    protected UA doInBackground(Void... params) {
        UA ua = null;

        try {

            if (!HttpUtil.isOnline(this.activity))
                throw new NoNetworkException();

            ua = UA.obterEnderecoUA(this.numeroCAC);
            // Distance is computed only when the UA has non-empty latitude and longitude strings;
            // otherwise ua.distance keeps whatever obterEnderecoUA set.
            if (ua != null &&
                    ua.latitude != null && !ua.latitude.isEmpty() &&
                    ua.longitude != null && !ua.longitude.isEmpty())
                ua.distance = getDistance(ua.latitude, ua.longitude);

        } catch (Exception exception) {
            this.exception = exception;
            ua = null;
        }

        return ua;
    }

    public void setNumeroCAC(String numeroCAC) {
        this.numeroCAC = numeroCAC;
    }

    public ProgressDialog getDialog() {

        return this.dialog;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    private Integer getDistance(String latitudeUA, String longitudeUA) {

        // A missing device location, or a coordinate that fails to parse, makes this return 0,
        // which is indistinguishable from a distance under one kilometre.
        if (lastLocation != null) {

            float[] results = new float[1];
            try {

                // Commas are turned into dots first, so "-23,5" parses as -23.5. distanceBetween
                // writes the distance in meters into results[0].
                Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(),
                        Double.parseDouble(latitudeUA.replace(",", ".")),
                        Double.parseDouble(longitudeUA.replace(",", ".")), results);
                // Meters become kilometres, are cut to one decimal with RoundingMode.DOWN, and
                // intValue then drops the decimal: 12345.6 m gives 12.3456, then 12.3, then 12.
                return BigDecimal.valueOf(results[0] / 1000.0f).setScale(1, RoundingMode.DOWN).intValue();

            } catch (Exception e) {
                // A parse failure is only printed here and never reaches the task's exception
                // field, so the UA is still returned.
                e.printStackTrace();
            }
        }

        return 0;
    }
}
