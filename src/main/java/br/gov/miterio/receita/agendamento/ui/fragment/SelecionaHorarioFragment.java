/*
 * Shows the contributor header, a month calendar marking the days that have open slots, and a grid
 * of open times for the chosen day. The host activity holds the shared state: the day list is read
 * from objObterDataVaga, and the chosen day and time are written back to dataVagaSelecionada and
 * horaVagaSelecionada. Moving between months clears the time grid and redraws the marks. Choosing
 * a marked day starts a background request for its times, and tapping a time hands control to the
 * conclude-booking fragment.
 */
package br.gov.miterio.receita.agendamento.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.DataVaga;
import br.gov.miterio.receita.agendamento.model.HoraVaga;
import br.gov.miterio.receita.agendamento.model.TipoContribuinte;
import br.gov.miterio.receita.agendamento.model.resultado.ObterHoraVaga;
import br.gov.miterio.receita.agendamento.ui.activity.NovoAgendamentoActivity;
import br.gov.miterio.receita.agendamento.ui.adapter.HorarioAdapter;
import br.gov.miterio.receita.agendamento.ui.task.ObterHoraVagaTask;
import br.gov.miterio.receita.agendamento.util.Analytics;
import br.gov.miterio.receita.rfb.util.CNPJ;
import br.gov.miterio.receita.rfb.util.CPF;
import br.gov.miterio.receita.rfb.util.DataUtil;

import com.marcohc.robotocalendar.RobotoCalendarView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class SelecionaHorarioFragment extends Fragment implements RobotoCalendarView.RobotoCalendarListener {

    private TextView tvNI;

    private TextView tvNome;

    private LinearLayout layoutMensagemHorario;

    private GridView gridHorario;

    private HorarioAdapter adapter;

    private RobotoCalendarView calendarView;

    private Calendar currentCalendar;

    /**
     * Offset in months from today's month; 0 shows the current month, +1 the next, -1 the
     * previous.
     */
    private int currentMonthIndex;

    private NovoAgendamentoActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NovoAgendamentoActivity; any other activity makes this cast throw.
        this.activity = (NovoAgendamentoActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so fields such as adapter and
        // currentMonthIndex are kept while the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_seleciona_horario, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view starts back on the current month, even when a retained instance had moved
        // to another month.
        currentMonthIndex  = 0;

        if (getView() != null) {
            tvNI = getView().findViewById(R.id.tv_cabecalho_ni);
            tvNome = getView().findViewById(R.id.tv_cabecalho_nome);
            calendarView = getView().findViewById(R.id.calendar_view);
            gridHorario = getView().findViewById(R.id.grid_horario);
            layoutMensagemHorario = getView().findViewById(R.id.layout_mensagem_horario);
        }

        calendarView.setRobotoCalendarListener(this);
        gridHorario.setOnItemClickListener((parent, itemview, position, id) -> {

            // The grid position indexes the adapter built by setAdapter, so the stored time always
            // comes from the most recent hour list.
            activity.horaVagaSelecionada = adapter.getItem(position);

            Analytics.setScreenHint(activity, "Selecionou hora");

            Objects.requireNonNull(activity).setFragment(activity.FRAGMENT_CONCLUIR_AGENDAMENTO);

        });
        // Both calls need the views found above and the activity's data, so they run last.
        setCabecalho();
        updateCalendar();
    }

    private void setCabecalho() {
        if (activity.objCadastralNI != null) {
            String niContribuinte = activity.objCadastralNI.tipoContribuinte == TipoContribuinte.PESSOA_FISICA
                    ? CPF.formatar(activity.objCadastralNI.niContribuinte)
                    : CNPJ.formatar(activity.objCadastralNI.niContribuinte);
            tvNI.setText(niContribuinte);
            tvNome.setText(activity.objCadastralNI.nomeContribuinte);
        }
    }

    /**
     * Preenche a grid com as horas disponíveis para serem agendadas
     * @param horaVagas Lista de horas disponíveis para fazer agendamento
     */
    private void setAdapter(List<HoraVaga> horaVagas) {
        // A new adapter is built on every call rather than updating the old one, so the grid
        // always matches the list passed in.
        adapter = new HorarioAdapter(activity, horaVagas);
        gridHorario.setAdapter(adapter);
        gridHorario.setVisibility(View.VISIBLE);
        // The message layout is shown and hidden together with the grid; cleanTimeList hides both.
        layoutMensagemHorario.setVisibility(View.VISIBLE);
    }

    /**
     * Atualiza o calendário com os dias disponíveis para fazer agendamento. Marca o dia de acordo com a quantidade de vagas disponíveis
     */
    private void updateCalendar() {
        currentCalendar = Calendar.getInstance(Locale.getDefault());
        // Calendar.add rolls over the year, so an offset of 2 from November gives January of the
        // next year.
        currentCalendar.add(Calendar.MONTH, currentMonthIndex);

        if (activity.objObterDataVaga != null) {
            for (DataVaga dataVaga : activity.objObterDataVaga.dataVagas) {

                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                Date data = DataUtil.parseDate(dataVaga.data);

                if (data != null) {
                    calendar.setTime(data);

                    // Only dates in the displayed month of the displayed year get a mark.
                    if (currentCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                            && currentCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
                        // A day with 3 slots gets the first circle image; a day with 1 slot, or 0
                        // or fewer, gets the second.
                        if (dataVaga.vaga > 1) {
                            calendarView.markCircleImage1(calendar.getTime());
                        } else {
                            calendarView.markCircleImage2(calendar.getTime());
                        }
                    }
                }
            }
        }
    }

    /**
     * Ação ao clicar em uma das datas do calendário
     * @param date data do calendário selecionada
     */
    @Override
    public void onDayClick(Date date) {
        onDateSelected(date);
    }

    @Override
    public void onDayLongClick(Date date) {
        onDateSelected(date);
    }

    /**
     * Botão ">" do calendário. Avança o mês
     */
    @Override
    public void onRightButtonClick() {
        // The previous month's marks and any chosen day no longer apply, so the time grid and the
        // chosen day are cleared before marking the new month.
        currentMonthIndex++;
        cleanTimeList();
        activity.dataVagaSelecionada = null;
        updateCalendar();
    }

    /**
     * Botão "<" do calendário. Volta o mês
     */
    @Override
    public void onLeftButtonClick() {
        currentMonthIndex--;
        cleanTimeList();
        activity.dataVagaSelecionada = null;
        updateCalendar();
    }

    /**
     * Limpa as horas disponíveis quando o usuário mudar o mês ou dia
     */
    private void cleanTimeList() {
        // An empty adapter drops the old times, and the views are then hidden.
        setAdapter(Collections.emptyList());
        gridHorario.setVisibility(View.GONE);
        layoutMensagemHorario.setVisibility(View.GONE);
    }

    /**
     * Quando o usuário seleciona uma data do calendário
     *
     * @param date data selecionada
     */
    private void onDateSelected(Date date) {
        String currentDate = DataUtil.formatDate(new Date());
        String calendarDate = DataUtil.formatDate(calendarView.getDate());

        String selectedDate = DataUtil.formatDate(date);

        // The list is reloaded when the view's own date is today, or when the clicked day differs
        // from it. A second click on a day that is not today only marks it again.
        if ((currentDate != null && currentDate.equals(calendarDate)) || (selectedDate != null && !selectedDate.equals(calendarDate))) {

            cleanTimeList();

            // objObterDataVaga must already be loaded here, because it is read without a null
            // check. The loop stops at the first day whose text matches the formatted clicked
            // date. An unlisted day leaves dataVagaSelecionada null, so no times are requested for
            // it.
            for (DataVaga dataVaga : activity.objObterDataVaga.dataVagas) {
                if (selectedDate != null && selectedDate.equals(dataVaga.data)) {

                    activity.dataVagaSelecionada = dataVaga;

                    setAnalytics();

                    obterHoraVagaTask(dataVaga);

                    break;

                } else {
                    activity.dataVagaSelecionada = null;
                }
            }

        }

        // The selection mark is drawn even when no request was made.
        calendarView.markDayAsSelectedDay(date);
    }

    /**
     * Envia evento de Analytics para saber a data que o usuário selecionou
     */
    private void setAnalytics() {
        Analytics analytics = new Analytics(activity);
        // Called only after dataVagaSelecionada has been set, so reading its date here cannot hit
        // null.
        analytics.setData(activity.dataVagaSelecionada.data);
        analytics.setScreenHint("Selecionou data");
    }

    /**
     * Task para obter as horas disponíveis para um determinado dia
     */
    private void obterHoraVagaTask(DataVaga dataVaga) {
        ObterHoraVagaTask task = new ObterHoraVagaTask(activity, false) {

            final NovoAgendamentoActivity context = (NovoAgendamentoActivity) activity;

            @Override
            protected void onPostExecute(ObterHoraVaga objObterHoraVaga) {
                super.onPostExecute(objObterHoraVaga);

                // On failure the grid stays empty from cleanTimeList and the activity handles the
                // error. On success the result is stored on the activity and fills the grid.
                if (exception != null) {
                    context.tratarExcecao(exception);
                } else {
                    context.objObterHoraVaga = objObterHoraVaga;
                    setAdapter(objObterHoraVaga.horaVagas);
                }
            }

        };

        // The request needs the chosen unit, the profile from service validation, the day's key
        // and the contributor type, so all four must already be set on the activity.
        task.setNumeroCAC(activity.uaSelecionada.numeroCAC);
        task.setPerfil(activity.objValidarServico.idPerfil);
        task.setData(dataVaga.chave);
        task.setTipoContribuinte(activity.objCadastralNI.tipoContribuinte);

        task.execute();
    }

}
