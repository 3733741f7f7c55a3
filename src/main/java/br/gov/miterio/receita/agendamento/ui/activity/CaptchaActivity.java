/*
 * Applies the app-wide locale to the captcha screen by wrapping its base context before the
 * inherited captcha behaviour runs.
 */
package br.gov.miterio.receita.agendamento.ui.activity;

import android.content.Context;

import br.gov.miterio.receita.agendamento.ui.AgendamentoApplication;
import br.gov.miterio.receita.captcha.ui.activity.CaptchaBaseActivity;

public class CaptchaActivity extends CaptchaBaseActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AgendamentoApplication.localeManager.setLocale(newBase));
    }
}
