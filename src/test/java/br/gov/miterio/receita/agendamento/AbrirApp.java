package br.gov.miterio.receita.agendamento;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.gov.miterio.receita.agendamento.ui.activity.DashboardActivity;
import br.gov.miterio.receita.agendamento.ui.activity.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start (README): starts the backend stand-in on this machine and points the app at it,
 * launches SplashActivity under Robolectric, allows storage as the user would, lets it open
 * DashboardActivity and prints what that screen shows.
 * Run with: mvn -q test -Dtest=AbrirApp
 */
@RunWith(RobolectricTestRunner.class)
public class AbrirApp {

    @Rule
    public Servidor servidor = new Servidor();

    @Test
    public void abrir() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Driver.permitir(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        DashboardActivity dashboard = Driver.proxima(splash, DashboardActivity.class);
        Driver.esperarTarefas();
        System.out.println("=== " + dashboard.getClass().getSimpleName() + " ===");
        System.out.print(Driver.telaComoTexto(dashboard));
    }
}
