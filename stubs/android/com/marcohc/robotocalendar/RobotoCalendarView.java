// Stand-in for the RobotoCalendar library's RobotoCalendarView: a month calendar built in code that marks days and reports the day tapped.
package com.marcohc.robotocalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Cabecalho com "<", o mes e ">", linha dos dias da semana e uma grade de 7 colunas. Cada celula
 * tem como texto e content description o numero do dia; a tag e "marca1"/"marca2" quando marcada
 * e isSelected() indica o dia selecionado. Os botoes tem content description "<" e ">".
 */
public class RobotoCalendarView extends LinearLayout {

    public interface RobotoCalendarListener {
        void onDayClick(Date date);

        void onDayLongClick(Date date);

        void onRightButtonClick();

        void onLeftButtonClick();
    }

    private static final int COR_MARCA1 = Color.rgb(76, 175, 80);
    private static final int COR_MARCA2 = Color.rgb(255, 152, 0);
    private static final int COR_SELECAO = Color.rgb(33, 150, 243);

    private RobotoCalendarListener listener;
    /** Data corrente: define o mes exibido; passa a ser o dia selecionado ao selecionar. */
    private final Calendar atual = Calendar.getInstance(Locale.getDefault());
    /** Dia do mes exibido -> marca (1 ou 2). */
    private final Map<Integer, Integer> marcas = new HashMap<>();
    private int diaSelecionado;
    private final TextView titulo;
    private final LinearLayout grade;

    public RobotoCalendarView(Context context) {
        this(context, null);
    }

    public RobotoCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout cabecalho = new LinearLayout(context);
        cabecalho.setGravity(Gravity.CENTER_VERTICAL);
        titulo = new TextView(context);
        titulo.setGravity(Gravity.CENTER);
        cabecalho.addView(botao("<", -1));
        cabecalho.addView(titulo, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        cabecalho.addView(botao(">", 1));
        addView(cabecalho, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout semana = new LinearLayout(context);
        String[] nomes = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView t = celula();
            t.setText(nomes[(atual.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
            semana.addView(t, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(semana, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        grade = new LinearLayout(context);
        grade.setOrientation(VERTICAL);
        addView(grade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        montar();
    }

    public void setRobotoCalendarListener(RobotoCalendarListener listener) {
        this.listener = listener;
    }

    /** Data corrente do calendario (no mes exibido). */
    public Date getDate() {
        return atual.getTime();
    }

    public void markCircleImage1(Date date) {
        marcar(date, 1);
    }

    public void markCircleImage2(Date date) {
        marcar(date, 2);
    }

    public void markDayAsSelectedDay(Date date) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTime(date);
        if (!mesmoMes(c)) {
            marcas.clear();
        }
        atual.setTime(date);
        diaSelecionado = c.get(Calendar.DAY_OF_MONTH);
        montar();
    }

    private void marcar(Date date, int marca) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTime(date);
        // Apenas dias do mes exibido
        if (mesmoMes(c)) {
            marcas.put(c.get(Calendar.DAY_OF_MONTH), marca);
            montar();
        }
    }

    private boolean mesmoMes(Calendar c) {
        return c.get(Calendar.YEAR) == atual.get(Calendar.YEAR) && c.get(Calendar.MONTH) == atual.get(Calendar.MONTH);
    }

    /** Muda o mes exibido, limpa marcas e selecao e so entao avisa o listener. */
    private Button botao(String texto, final int meses) {
        Button b = new Button(getContext());
        b.setText(texto);
        b.setContentDescription(texto);
        b.setOnClickListener(v -> {
            atual.add(Calendar.MONTH, meses);
            marcas.clear();
            diaSelecionado = 0;
            montar();
            if (listener != null) {
                if (meses > 0) {
                    listener.onRightButtonClick();
                } else {
                    listener.onLeftButtonClick();
                }
            }
        });
        return b;
    }

    private TextView celula() {
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, 16, 0, 16);
        return t;
    }

    /** Redesenha titulo e grade do mes exibido com as marcas e a selecao. */
    private void montar() {
        titulo.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(atual.getTime()));
        grade.removeAllViews();
        Calendar c = (Calendar) atual.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        int vazios = (c.get(Calendar.DAY_OF_WEEK) - atual.getFirstDayOfWeek() + 7) % 7;
        int dias = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout linha = null;
        for (int i = 0; i < vazios + dias; i++) {
            if (i % 7 == 0) {
                linha = new LinearLayout(getContext());
                linha.setWeightSum(7);
                grade.addView(linha, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView t = celula();
            linha.addView(t, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (i < vazios) {
                continue;
            }
            final int dia = i - vazios + 1;
            t.setText(String.valueOf(dia));
            t.setContentDescription(String.valueOf(dia));
            Integer marca = marcas.get(dia);
            boolean selecionado = dia == diaSelecionado;
            if (marca != null || selecionado) {
                GradientDrawable fundo = new GradientDrawable();
                fundo.setShape(GradientDrawable.OVAL);
                fundo.setColor(selecionado ? COR_SELECAO : marca == 1 ? COR_MARCA1 : COR_MARCA2);
                if (selecionado && marca != null) {
                    fundo.setStroke(6, marca == 1 ? COR_MARCA1 : COR_MARCA2);
                }
                t.setBackground(fundo);
                t.setTextColor(Color.WHITE);
                t.setTag(marca == null ? null : "marca" + marca);
                t.setSelected(selecionado);
            }
            t.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDayClick(data(dia));
                }
            });
            t.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onDayLongClick(data(dia));
                }
                return true;
            });
        }
    }

    private Date data(int dia) {
        Calendar c = (Calendar) atual.clone();
        c.set(Calendar.DAY_OF_MONTH, dia);
        return c.getTime();
    }
}
