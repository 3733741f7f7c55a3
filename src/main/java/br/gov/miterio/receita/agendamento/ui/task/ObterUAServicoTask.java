package br.gov.miterio.receita.agendamento.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.Servico;
import br.gov.miterio.receita.agendamento.model.UA;
import br.gov.miterio.receita.agendamento.model.resultado.ObterUA;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Queries the UAs offering a service near the given latitude and longitude for a taxpayer, then
 * fills each UA's distance. The query coordinates and lastLocation are separate inputs: the first
 * pair goes to the request, the second only feeds the distance.
 */
public class ObterUAServicoTask extends AsyncTask<Void, Void, ObterUA> {

	private ProgressDialog dialog;
	public Activity activity;
	/**
	 * O atributo {@link ObterUAServicoTask#silent} informa se o indicador de
	 * carregamento irá ser mostrado ou não
	 */
	private final boolean silent;
	
	/**
	 * Caso ocorra alguma exceção durante a execução, este será preenchido
	 */
    public Exception exception;
    /**
     * Latitude da posição do usuário
     * */
	private double latitude;
	/**
     * Longitude da posição do usuário
     * */
	private double longitude;
	/**
	 * Serviço a ser consultado
	 * */
	private Servico servico;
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

	public ObterUAServicoTask(Activity activity) {
		this.activity = activity;
		this.silent = true;
	}

	public ObterUAServicoTask(Activity activity, boolean silent) {
		this.activity = activity;
		this.silent = silent;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (!this.silent) {
			// Runs on the UI thread. The indeterminate dialog exists only when not silent.
			dialog = ProgressDialog.show(activity, activity.getString(R.string.alertDialogTitle), activity.getString(R.string.alertDialogProcessando), true);
		}
	}

	@Override
	protected void onPostExecute(ObterUA result) {
		super.onPostExecute(result);
		if (!this.silent) {
			// Same condition as creation, so a silent task never dereferences the null dialog.
			dialog.dismiss();
		}
	}

	@Override
	protected ObterUA doInBackground(Void... params) {
		// Every failure, including the offline check, lands in exception and the result is null.
		// Callers must check exception.
		try {
			
			if (!HttpUtil.isOnline(activity)) {
				throw new NoNetworkException();
			}

	        // Unset latitude and longitude are sent as 0.0, and an unset tipoContribuinte as 0.
	        // Set them before execute().
	        ObterUA uas = UA.obterUAServico(latitude, longitude, servico, niContribuinte, tipoContribuinte);
	        
	        // se encontrou alguma UA, calcula a distância da mesma
	        if (uas != null && uas.uas != null && uas.uas.size() > 0) {
				for (UA ua : uas.uas) {
					// A UA lacking either coordinate is skipped and keeps its current distance.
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
	
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public Servico getServico() {
		return servico;
	}

	public void setServico(Servico servico) {
		this.servico = servico;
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
     * */
    private Integer getDistance(String latitude1, String longitude1) {
        // Boxed Integer, returned as 0 when lastLocation is null or parsing fails. Example: 8765.4
        // m gives 8.7654, then 8.7, then 8 km, always rounded down.
        Integer distance = 0;
        if (this.lastLocation != null) {
            // variável que irá armazenar a distância
            float[] results = new float[1];
            try {
                // Commas are replaced with dots so coordinates such as "-15,79" parse as doubles.
                Location.distanceBetween(
                        this.lastLocation.getLatitude(),
                        this.lastLocation.getLongitude(),
                        Double.parseDouble(latitude1.replace(",", ".")),
                        Double.parseDouble(longitude1.replace(",", ".")), results);
                // retorna a distância em kilometros
                distance = BigDecimal.valueOf(results[0] / 1000).setScale(1, RoundingMode.DOWN).intValue();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return distance;
    }
}
