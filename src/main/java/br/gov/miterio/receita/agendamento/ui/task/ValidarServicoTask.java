package br.gov.miterio.receita.agendamento.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.Servico;
import br.gov.miterio.receita.agendamento.model.resultado.ValidarServico;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

/**
 * Asks whether a service can be scheduled at a UA for a taxpayer, possibly through a
 * representative's CPF. Set every field before execute(); unset ints are sent as 0 and unset
 * strings as null.
 */
public class ValidarServicoTask extends AsyncTask<Void, Void, ValidarServico> {

	private ProgressDialog dialog;
	public Activity activity;
	/**
	 * O atributo {@link ValidarServicoTask#silent} informa se o indicador de
	 * carregamento irá ser mostrado ou não
	 */
	private final boolean silent;
	
	/**
	 * Caso ocorra alguma exceção durante a execução, este será preenchido
	 */
	public Exception exception;
	
	/**
	 * Código da UA
	 */
	private String codigoUA;
	
	/**
	 * Código do serviço
	 */
	private int codigoServico;
	
	/**
	 * Número do CPF do representante
	 * */
	private String cpfRepresentante;
	
	/**
	 * Número de identificação do contribuinte
	 * */
	private String niContribuinte;
	
	/**
	 * Tipo de documento de identificação do contribuinte
	 * */
	private int tipoContribuinte;

	public ValidarServicoTask(Activity activity) {
		this.activity = activity;
		this.silent = true;
	}

	public ValidarServicoTask(Activity activity, boolean silent) {
		this.silent = silent;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!this.silent) {
			// UI thread. The indeterminate dialog is shown only when not silent, so getDialog
			// returns null otherwise.
			dialog = ProgressDialog.show(activity, activity.getString(R.string.alertDialogTitle), activity.getString(R.string.alertDialogProcessando), true);
		}
	}

	@Override
	protected void onPostExecute(ValidarServico result) {
		super.onPostExecute(result);
		if (!this.silent) {
			// Dismissed under the same condition it was created.
			dialog.dismiss();
		}
	}

	@Override
	protected ValidarServico doInBackground(Void... params) {
		// Failures, including NoNetworkException, are kept in exception and produce a null result.
		// Callers must check exception instead of catching.
		try {
			
			// verificar se existe conexão
			if (!HttpUtil.isOnline(activity)) {
				throw new NoNetworkException();
			}

	        return Servico.validarServico(this.codigoUA, this.codigoServico, this.cpfRepresentante, this.niContribuinte, this.tipoContribuinte);
		} catch (Exception e) {
			exception = e;
		}
		return null;
	}

	public ProgressDialog getDialog() {
		return dialog;
	}

	public void setCodigoUA(String codigoUA) {
		this.codigoUA = codigoUA;
	}

	public void setCodigoServico(int codigoServico) {
		this.codigoServico = codigoServico;
	}

	public void setCpfRepresentante(String cpfRepresentante) {
		this.cpfRepresentante = cpfRepresentante;
	}

	public void setNiContribuinte(String niContribuinte) {
		this.niContribuinte = niContribuinte;
	}

	public void setTipoContribuinte(int tipoContribuinte) {
		this.tipoContribuinte = tipoContribuinte;
	}
}
