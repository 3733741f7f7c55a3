package br.gov.miterio.receita.agendamento.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.UA;
import br.gov.miterio.receita.agendamento.model.resultado.ObterUA;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Looks up the UAs for the UL given to setUl and fills in each one's distance from lastLocation.
 * Call setUl and setLastLocation before execute(), because the worker thread reads both fields.
 */
public class ObterUAPorULTask extends AsyncTask<Void, Void, ObterUA> {

	private ProgressDialog dialog;
	public Activity activity;
	/**
	 * O atributo {@link ObterUAPorULTask#silent} informa se o indicador de
	 * carregamento irá ser mostrado ou não
	 */
	private final boolean silent;
	/**
	 * Caso ocorra alguma exceção durante a execução, este será preenchido
	 */
    public Exception exception;
    /**
     * <p>UL a ser verificado</p>
     */
    private String ul;
    /**
     * <p>Última localização do usuário</p>
     */
    private Location lastLocation;

    public ObterUAPorULTask(Activity activity) {
    	this.activity = activity;
    	this.silent = true;
    }

    public ObterUAPorULTask(Activity activity, boolean silent) {
    	this.activity = activity;
    	this.silent = silent;
    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!this.silent) {
			// Runs on the UI thread. The dialog is indeterminate and is created only when not
			// silent, so getDialog returns null for a silent task.
			dialog = ProgressDialog.show(activity, activity.getString(R.string.alertDialogTitle), activity.getString(R.string.alertDialogProcessando), true);
		}
	}

	@Override
	protected void onPostExecute(ObterUA result) {
		super.onPostExecute(result);
		if (!this.silent) {
			// Dismissed under the same condition it was created, so a silent task never touches
			// the null dialog.
			dialog.dismiss();
		}
	}

	@Override
	protected ObterUA doInBackground(Void... params) {
		// Every failure, including the offline check, is stored in exception and yields a null
		// result. Callers must inspect exception, since nothing is thrown to them.
		try {
			
			if (!HttpUtil.isOnline(activity)) {
				throw new NoNetworkException();
			}

	        ObterUA uas = UA.obterUAPorUL(this.ul);
	        // se encontrou alguma UA, calcula a distância da mesma
			if (uas != null && uas.uas != null && uas.uas.size() > 0) {
				for (UA ua : uas.uas) {
					// A UA missing either coordinate is skipped and keeps whatever distance it
					// already had.
					if (ua.latitude != null && ! ua.latitude.isEmpty() && ua.longitude != null && ! ua.longitude.isEmpty()) {
						ua.distance = this.getDistance(ua.latitude, ua.longitude);
					}
				}
			}

	        return uas;
		} catch (Exception e) {
			exception = e;
		}
		return null;
	}

	public void setUl(String ul) {
		this.ul = ul;
	}

	public ProgressDialog getDialog() {
		return dialog;
	}
	
    /**
     * Atribui a última localização do usuário a ser utilizada para o cáulo da distância da UA
     * @param lastLocation - Última localização do usuário
     * */
    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    /**
     * Calcula a distância entre (duas) localizações
     *
     * @param latitude1 - Latitude 1
     * @param longitude1 - Longitude 1
     *
     * @return distance - Distância
     * */
    private int getDistance(String latitude1, String longitude1) {
        // Stays 0 when lastLocation is null or a coordinate fails to parse. Meters become whole
        // kilometers, rounded down: 12345.6 m gives 12.3456, then 12.3, then 12.
        int distance = 0;
        if (this.lastLocation != null) {
            // variável que irá armazenar a distância
            float[] results = new float[1];
            try {
                // Commas become dots so decimal-comma coordinates such as "-15,79" parse.
                Location.distanceBetween(this.lastLocation.getLatitude(), this.lastLocation.getLongitude(), Double.parseDouble(latitude1.replace(",", ".")), Double.parseDouble(longitude1.replace(",", ".")), results);
                // calcula e retorna a distância em kilometros
                distance = BigDecimal.valueOf(results[0] / 1000).setScale(1, RoundingMode.DOWN).intValue();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return distance;
    }
}
