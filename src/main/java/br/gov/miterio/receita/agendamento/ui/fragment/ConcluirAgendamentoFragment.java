/*
 * Shows a booking summary built from the choices held in public fields of the host
 * NovoAgendamentoActivity, and turns those choices into a saved booking. onAttach must store the
 * host before onViewCreated fills the header, date, time, service, unit and sign-language icon
 * from it. The map button builds a geo URI for the chosen unit. Confirming copies the selections
 * into a new Agendamento on the host and runs ConcluirAgendamentoTask. On success it logs
 * analytics and opens DetalheAgendamentoActivity; on error it hands the exception to the host.
 */
package br.gov.miterio.receita.agendamento.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.model.TipoContribuinte;
import br.gov.miterio.receita.agendamento.ui.activity.DetalheAgendamentoActivity;
import br.gov.miterio.receita.agendamento.ui.activity.NovoAgendamentoActivity;
import br.gov.miterio.receita.agendamento.ui.task.ConcluirAgendamentoTask;
import br.gov.miterio.receita.agendamento.util.Analytics;
import br.gov.miterio.receita.rfb.util.CNPJ;
import br.gov.miterio.receita.rfb.util.CPF;
import br.gov.miterio.receita.rfb.util.PlayStoreUtil;

/**
 * Fragment que permite ao usuário confirmar seus dados de agendamento e concluir o processo.
 */

public class ConcluirAgendamentoFragment extends Fragment {

	private TextView tvNI;
	private TextView tvNome;
	private TextView tvData;
	private TextView tvHora;
	private TextView tvServico;
	private TextView tvUANome;
	private TextView tvUAEndereco;
	private ImageButton btnMapa;
	private Button btnConfirmar;
	/**
	 * Host activity; it supplies every value shown here and receives the new booking in its
	 * agendamento field.
	 */
	private NovoAgendamentoActivity activity;
	private ImageView imgLibras;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if any other activity hosts this fragment.
		this.activity = (NovoAgendamentoActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, and onAttach then points activity at
		// the new host.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_concluir_agendamento, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if(getView() != null) {
			tvNI = getView().findViewById(R.id.tv_cabecalho_ni);
			tvNome = getView().findViewById(R.id.tv_cabecalho_nome);
			tvData = getView().findViewById(R.id.textview_data);
			tvHora = getView().findViewById(R.id.textview_hora);
			tvServico = getView().findViewById(R.id.textview_servico);
			tvUANome = getView().findViewById(R.id.textview_ua_nome);
			tvUAEndereco = getView().findViewById(R.id.textview_ua_endereco);
			imgLibras = getView().findViewById(R.id.libras);
			btnMapa = getView().findViewById(R.id.button_map);
			btnConfirmar = getView().findViewById(R.id.button_confirmar_agendamento);
		}

		// Both setters read the host's selections, and setDadosAgendamento dereferences the date,
		// time, service and unit with no null checks, so earlier steps must have set them.
		setCabecalho();
		setDadosAgendamento();

		btnMapa.setOnClickListener(v -> verMaps());

		btnConfirmar.setOnClickListener(v -> concluirAgendamento());

	}

	/**
	 * Método que seta os dados do agendamento.
	 */
	private void setDadosAgendamento() {
		tvData.setText(activity.dataVagaSelecionada.data);
		tvHora.setText(activity.horaVagaSelecionada.hora);

		// The label is the trimmed service text. A non-empty hint follows after ":<br/>", so
		// "Serviço X" with hint "Traga RG" renders as two lines once parsed as HTML.
		StringBuilder sbServico = new StringBuilder();
		sbServico.append(activity.servicoSelecionado.toString().trim());

		if (activity.servicoSelecionado.descricaoHint != null && !activity.servicoSelecionado.descricaoHint.isEmpty()) {
			sbServico.append(String.format(":<br/>%s", activity.servicoSelecionado.descricaoHint));
		}
		tvServico.setText(Html.fromHtml(sbServico.toString()));

		// GONE also frees the icon's layout space when sign language was not requested.
		imgLibras.setVisibility(activity.usarLibras ? View.VISIBLE : View.GONE);
		tvUANome.setText(activity.uaSelecionada.nomeCAC);
		tvUAEndereco.setText(activity.uaSelecionada.endereco);
	}

	/**
	 * Método que seta o cabeçalho.
	 */
	private void setCabecalho() {
		// Without cadastral data, the header views keep their layout defaults.
		if (activity.objCadastralNI != null) {
			String ni;
			// Only PESSOA_FISICA is formatted as a CPF. Every other contributor type is formatted
			// as a CNPJ.
			if (activity.objCadastralNI.tipoContribuinte == TipoContribuinte.PESSOA_FISICA) {
				ni = CPF.formatar(activity.objCadastralNI.niContribuinte);
			} else {
				ni = CNPJ.formatar(activity.objCadastralNI.niContribuinte);
			}

			tvNI.setText(ni);
			tvNome.setText(activity.objCadastralNI.nomeContribuinte);
		}
	}

	private void verMaps() {
		Uri uri;

		// If either coordinate is empty, the map searches the encoded address instead, with
		// placeholder coordinates 0.0,0.0 and zoom 17.
		if (activity.uaSelecionada.latitude.isEmpty() || activity.uaSelecionada.longitude.isEmpty()) {
			uri = Uri.parse("geo:0.0,0.0?q=" + Uri.encode(activity.uaSelecionada.endereco) + "&z=17");
		} else {
			// With coordinates, the query repeats them and adds the unit name in parentheses as
			// the pin label. A decimal comma becomes a dot, as when the booking is stored.
			String latitude = activity.uaSelecionada.latitude.replace(",", ".");
			String longitude = activity.uaSelecionada.longitude.replace(",", ".");
			// For example, "-15,79" and "-47,88" give
			// geo:-15.79,-47.88?q=-15.79,-47.88(Unit)&z=17.
			uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" +
							latitude + "," + longitude + "(" +
							activity.uaSelecionada.nomeCAC + ")&z=17");
		}

		chamarMaps(uri);
	}

	private void chamarMaps(Uri uri) {
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
		// Binds the intent to that one package, so resolveActivity finds a handler only if that
		// app is installed.
		mapIntent.setPackage("com.google.android.apps.maps");

		if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
			startActivity(mapIntent);
		} else {
			// When no handler exists, the same package name goes to PlayStoreUtil instead.
			PlayStoreUtil.chamarPlayStore(activity, "com.google.android.apps.maps");
		}
	}

	/**
	 * Método que conclui o agendamento.
	 */
	private void concluirAgendamento() {

		// The hint is logged on each tap, before the task runs and whether or not it succeeds.
		Analytics.setScreenHint(activity,"Confirmou agendamento");

		// Each tap replaces any earlier booking on the host with a fresh object.
		activity.agendamento = new Agendamento();

		// Each group of fields is copied only when its source exists; otherwise those fields keep
		// their defaults. The phone number is copied only inside this block.
		if (activity.objCadastralNI != null) {
			activity.agendamento.niContribuinte = activity.objCadastralNI.niContribuinte;
			activity.agendamento.nomeContribuinte = activity.objCadastralNI.nomeContribuinte;
			activity.agendamento.cpfRepresentante = activity.objCadastralNI.cpfRepresentante;
			activity.agendamento.nomeRepresentante = activity.objCadastralNI.nomeRepresentante;
			activity.agendamento.ufRepresentante = activity.objCadastralNI.ufRepresentante;
			activity.agendamento.tipoContribuinte = activity.objCadastralNI.tipoContribuinte;
			activity.agendamento.telefone = activity.telefone;
		}

		if (activity.uaSelecionada != null) {
			activity.agendamento.numeroCAC = activity.uaSelecionada.numeroCAC;
			activity.agendamento.nomeCAC = activity.uaSelecionada.nomeCAC;
			activity.agendamento.endereco = activity.uaSelecionada.endereco;
			// A null coordinate becomes an empty string, and a decimal comma becomes a dot.
			activity.agendamento.latitude = activity.uaSelecionada.latitude != null ?
											activity.uaSelecionada.latitude.replace(",", ".") : "";
			activity.agendamento.longitude = activity.uaSelecionada.longitude != null ?
											 activity.uaSelecionada.longitude.replace(",", ".") : "";
		}

		// Service fields need both the chosen service and the validation result, because the
		// profile id comes from the latter.
		if (activity.servicoSelecionado != null && activity.objValidarServico != null) {
			activity.agendamento.codigoServico = activity.servicoSelecionado.codigoServico;
			activity.agendamento.nomeServico = activity.servicoSelecionado.nomeServico;
			activity.agendamento.descricaoHint = activity.servicoSelecionado.descricaoHint;
			activity.agendamento.perfil = activity.objValidarServico.idPerfil;
		}

		activity.agendamento.situacao = Agendamento.SITUACAO_AGENDADO;
		// Sign language is stored as 1 or 0.
		activity.agendamento.libras = activity.usarLibras ? 1 : 0;
		if (activity.dataVagaSelecionada != null && activity.horaVagaSelecionada != null) {
			activity.agendamento.dataVaga = activity.dataVagaSelecionada.data;
			activity.agendamento.horaVaga = activity.horaVagaSelecionada.hora;
			// chaveData is the date's key, and setAnalytics later reports it as the booking date.
			activity.agendamento.chaveData = activity.dataVagaSelecionada.chave;
		}

		ConcluirAgendamentoTask task = new ConcluirAgendamentoTask(activity, false) {

			@Override
			protected void onPostExecute(Boolean sucesso) {
				super.onPostExecute(sucesso);
				// The fragment is retained, so its host now (a new one after e.g. a rotation) is
				// the screen that moves on.
				final NovoAgendamentoActivity context = ConcluirAgendamentoFragment.this.activity;

				// A failure stops here, so no analytics are sent and no navigation happens.
				if (this.exception != null) {
					context.tratarExcecao(this.exception);
					return;
				}

				setAnalytics();

				Intent intent = new Intent(context, DetalheAgendamentoActivity.class);
				// agendamento and exception resolve to the task's members, not the host's field.
				intent.putExtra("agendamento", agendamento);
				intent.putExtra("id_agendamento", agendamento._id);
				intent.putExtra("concluir_agendamento", true);
				intent.putExtra("usou_deep_link", context.usouDeepLink);
				context.startActivity(intent);
				// Finishing the host removes the booking flow from the back stack once the detail
				// screen opens.
				context.finish();
			}

			private void setAnalytics() {

				Analytics analytics = new Analytics(activity);
				analytics.setTipo(agendamento.tipoContribuinte == TipoContribuinte.PESSOA_FISICA ? "cpf" : "cnpj");
				analytics.setServico(agendamento.nomeServico);
				analytics.setCodServico(String.valueOf(agendamento.codigoServico));
				analytics.setUnidade(agendamento.nomeCAC);
				analytics.setCodUnidade(String.valueOf(agendamento.numeroCAC));
				analytics.setData(agendamento.chaveData);
				analytics.setScreenHint("Realizou agendamento");

			}
		};
		// The booking must be handed over before execute, which starts the background work.
		task.setAgendamento(activity.agendamento);
		task.execute();
	}
}
