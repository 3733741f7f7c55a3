/*
 * Entry screen that either opens an appointment named in the launching extras or prepares the
 * database and moves on to the dashboard. When siglaSenha, numeroSenha and dataEmissao identify a
 * stored Agendamento, a non-cancelled one first has its status refreshed through
 * ObterSituacaoAgendamentoTask and then opens in detail, while a cancelled one opens directly.
 * Otherwise storage permissions are requested on API 23 and above. After that, initDatabase
 * creates the Agendamento table in the background and posts this activity as a Runnable, so run
 * launches the dashboard. inicio and fim carry timing from the background step to the posting
 * step.
 */
package br.gov.miterio.receita.agendamento.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.ui.AgendamentoApplication;
import br.gov.miterio.receita.agendamento.ui.task.ObterSituacaoAgendamentoTask;
import br.gov.miterio.receita.agendamento.util.Analytics;
import br.gov.miterio.receita.rfb.util.PermissionUtil;
import br.gov.miterio.receita.rfb.util.RFBSecurity;

import com.alienlabz.activerecord.Model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SplashActivity extends AppCompatActivity implements Runnable {

    private static final String TAG = "SplashActivity";

    /**
     * Start and end timestamps of table creation, written in doInBackground and read in
     * onPostExecute to size the splash delay.
     */
    private long inicio;
    private long fim;

    private String siglaSenha;
    private String numeroSenha;
    private String dataEmissao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        RFBSecurity.bloquearEmuladorProblematico(this);

        Analytics.setScreenHint(this, "Acionou App");

        if(getIntent().getExtras() != null){
            this.siglaSenha = getIntent().getExtras().getString("siglaSenha");
            this.numeroSenha = getIntent().getExtras().getString("numeroSenha");
            this.dataEmissao = getIntent().getExtras().getString("dataEmissao");
        }

        // The appointment lookup runs only when siglaSenha is set and numeroSenha and dataEmissao
        // are non-empty; otherwise the normal startup path runs.
        if(this.siglaSenha != null && !this.numeroSenha.equals("") && !this.dataEmissao.equals("")){
            Agendamento agendamento = Agendamento.obterAgendamento(this.siglaSenha, this.numeroSenha, this.dataEmissao);
            if(agendamento != null){
                // Cancelled appointments skip the status query and go straight to the detail
                // screen.
                if(!agendamento.situacao.equals(Agendamento.SITUACAO_CANCELADO)){
                    obterSituacaoTask(agendamento);
                } else {
                    detalharAgendamento(agendamento);
                }
            } else {
                // The appointment is no longer stored: the dashboard opens instead.
                run();
            }
        } else {
            // Runtime permission requests exist from API 23 (M); below that, the database step
            // starts right away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissions();
            } else {
                initDatabase();
            }
        }

    }

    private void checkPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();
        // Each storage permission goes through PermissionUtil.addPermission with the list; a
        // non-empty list afterwards triggers a request with code 195, and an empty one goes
        // straight to the database.
        String[] permissions = AgendamentoApplication.getStoragePermissions();
        for (String permission : permissions) {
            PermissionUtil.addPermission(this, permissionsNeeded, permission);
        }
        if (permissionsNeeded.size() > 0) {
            requestPermissions(permissionsNeeded.toArray(
                    new String[permissionsNeeded.size()]),
                    195);
        } else {
            initDatabase();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The code must match the 195 passed to requestPermissions; whatever the grant results,
        // the database step runs next.
        if (requestCode == 195) {
            PermissionUtil.hasPermissions(this, AgendamentoApplication.getStoragePermissions());
            initDatabase();
        }
    }


    private void initDatabase() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void[] params) {
                inicio = Calendar.getInstance().getTimeInMillis();
                // Reset to 0 so onPostExecute measures the elapsed time on this run.
                fim = 0;
                Model.executeSQL(Model.getSQLCreateTable(Agendamento.class));
                return null;
            }

            // Mantem a splash visivel por pelo menos 1 segundo
            protected void onPostExecute(Void result) {
                // Example: if table creation took 300 ms the delay becomes 700 ms, and if it took
                // 1500 ms the delay becomes 0.
                long delay = 1000;
                if (fim == 0) {
                    fim = Calendar.getInstance().getTimeInMillis();
                    long elapsed = fim - inicio;
                    if (elapsed < delay) {
                        delay -= elapsed;
                    } else {
                        delay = 0;
                    }
                }
                // onPostExecute runs on the UI thread, so this Handler posts run() to the main
                // looper.
                Handler handler = new Handler();
                handler.postDelayed(SplashActivity.this, delay);
            }
        }.execute();
    }

    @Override
    public void run() {
        // Dispara a tela principal
        Intent intent = new Intent(this, DashboardActivity.class);
        // finish() below removes the splash from the back stack, so Back from the dashboard does
        // not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    public void obterSituacaoTask(Agendamento agendamento) {
        // After the task's own post-execute handling, the detail screen opens whatever the Boolean
        // result was.
        ObterSituacaoAgendamentoTask task = new ObterSituacaoAgendamentoTask(this) {

            @Override
            protected void onPostExecute(Boolean resultado) {
                super.onPostExecute(resultado);
                detalharAgendamento(agendamento);
            }
        };
        task.setAgendamento(agendamento);
        task.execute();
    }

    private void detalharAgendamento(Agendamento agendamento){
        // Marks the appointment as read and saves it before the detail screen loads it.
        agendamento.naoLido = 0;
        agendamento.save();

        Intent intent = new Intent(SplashActivity.this, DetalheAgendamentoActivity.class);
        // The detail screen receives a notification flag, the appointment object and its _id.
        intent.putExtra("notification", true);
        intent.putExtra("agendamento", agendamento);
        intent.putExtra("id_agendamento", agendamento._id);
        this.startActivity(intent);
        this.finish();
    }

}
