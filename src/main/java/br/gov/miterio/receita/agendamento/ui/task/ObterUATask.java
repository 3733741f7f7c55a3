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
 * Lists the UAs for a state (uf) and taxpayer, then computes each one's distance from
 * lastLocation. All setters must run before execute(), since the worker thread reads the fields.
 */
public class ObterUATask extends AsyncTask<Void, Void, ObterUA> {

	private ProgressDialog dialog;
	public Activity activity;
	/**
	 * O atributo {@link ObterUATask#silent} informa se o indicador de
	 * carregamento irá ser mostrado ou não
	 */
	private final boolean silent;
	
	/**
	 * Caso ocorra alguma exceção durante a execução, este será preenchido
	 */
	public Exception exception;
    /**
     * <p>Estado que a UA irá atender</p>
     */
    private String uf;
	/**
	 * Número de identificação do contribuinte
	 * */
	private String niContribuinte;
	/**
	 * Tipo de documento de identificação do contribuinte
	 * */
	private int tipoContribuinte;
    /**
     * <p>Última localização do usuário</p>
     */
    private Location lastLocation;

    public ObterUATask(Activity activity) {
    	this.activity = activity;
    	this.silent = true;
    }

    public ObterUATask(Activity activity, boolean silent) {
    	this.activity = activity;
    	this.silent = silent;
    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!this.silent) {
			// UI thread. The dialog is indeterminate and is created only when not silent.
			dialog = ProgressDialog.show(activity, activity.getString(R.string.alertDialogTitle), activity.getString(R.string.alertDialogProcessando), true);
		}
	}

	@Override
	protected void onPostExecute(ObterUA result) {
		super.onPostExecute(result);
		if (!this.silent) {
			// Guarded by the same flag as creation, so a silent task never touches the null
			// dialog.
			dialog.dismiss();
		}
	}

	@Override
	public ObterUA doInBackground(Void... params) {
		// Any exception, offline included, is stored in exception and null is returned.
		try {
			
			if (!HttpUtil.isOnline(activity)) {
				throw new NoNetworkException();
			}

	        ObterUA uas = UA.obterUA(uf, niContribuinte, tipoContribuinte);
	        // se encontrou alguma UA, calcula a distância da mesma
			if (uas != null && uas.uas != null && uas.uas.size() > 0) {
				for (UA ua : uas.uas) {
					// UAs without both coordinates keep their current distance.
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
	
	public String getUf() {
		return this.uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public void setNiContribuinte(String niContribuinte) {
		this.niContribuinte = niContribuinte;
	}

	public void setTipoContribuinte(int tipoContribuinte) {
		this.tipoContribuinte = tipoContribuinte;
	}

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
        // Remains 0 without lastLocation or on a parse error. Example: 999.9 m gives 0.9999, then
        // 0.9, then 0 km, so anything under a kilometer reads as 0.
        int distance = 0;
        if (this.lastLocation != null) {
            // variável que irá armazenar a distância
            float[] results = new float[1];
            try {
                // Commas become dots so decimal-comma coordinates parse.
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
