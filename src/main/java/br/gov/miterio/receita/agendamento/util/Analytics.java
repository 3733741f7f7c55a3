/*
 * Sends Firebase Analytics events named after screen labels, with spaces in the label turned into
 * underscores. An instance keeps scheduling details (service, unit, date, type and three answers)
 * set through its setters. Each instance setScreenHint call attaches the details that are
 * non-empty, so a value stays on every later event until it is replaced. The static setScreenHint
 * logs the same kind of event with no parameters and needs no instance.
 */
package br.gov.miterio.receita.agendamento.util;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    /**
     * Obtained once per instance from the Activity given to the constructor.
     */
    private final FirebaseAnalytics mFirebaseAnalytics;

    private String codServico;
    private String servico;
    private String codUnidade;
    private String unidade;
    private String data;
    private String tipo;

    private String pergunta1;
    private String pergunta2;
    private String pergunta3;

    public Analytics(Activity activity) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    public void setScreenHint(String labelStr) {
        // String.replace swaps every space, so "Meus Agendamentos" is logged as
        // "Meus_Agendamentos".
        labelStr = labelStr.replace(" ", "_");
        mFirebaseAnalytics.logEvent(labelStr, getParams());
    }

    public static void setScreenHint(Activity activity, String labelStr) {
        labelStr = labelStr.replace(" ", "_");
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        firebaseAnalytics.logEvent(labelStr, new Bundle());
    }

    /**
     * Builds a fresh Bundle on every call and leaves out unset fields and fields set to "", so an
     * instance with nothing set sends an empty Bundle.
     */
    private Bundle getParams() {
        Bundle bundle = new Bundle();
        setParam(bundle, "codServico", codServico);
        setParam(bundle, "servico", servico);
        setParam(bundle, "codUnidade", codUnidade);
        setParam(bundle, "unidade", unidade);
        setParam(bundle, "data", data);
        setParam(bundle, "tipo", tipo);
        // The three answer fields go out under the short keys P1, P2 and P3.
        setParam(bundle, "P1", pergunta1);
        setParam(bundle, "P2", pergunta2);
        setParam(bundle, "P3", pergunta3);
        return bundle;
    }

    private void setParam(Bundle bundle, String key, String value) {
        if (value != null && !value.equals("")) bundle.putString(key, value);
    }

    public void setServico(String value) {
        this.servico = value;
    }

    public void setUnidade(String value) {
        this.unidade = value;
    }

    public void setData(String value) {
        this.data = value;
    }

    public void setTipo(String value) {
        this.tipo = value;
    }

    public void setCodServico(String value) {
        this.codServico = value;
    }

    public void setCodUnidade(String value) {
        this.codUnidade = value;
    }

    public void setPergunta1(String value) {
        this.pergunta1 = value;
    }

    public void setPergunta2(String value) {
        this.pergunta2 = value;
    }

    public void setPergunta3(String value) {
        this.pergunta3 = value;
    }

}
