// Stand-in for the SwipeMenuListView library: a ListView whose rows slide left to show a menu built by a SwipeMenuCreator.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuItemClickListener {
        /** Retorna true para fechar o menu. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    /** Posicao da linha com o menu aberto, ou -1. */
    private int posicaoAberta = -1;
    private final int limiar;
    private float downX, downY;
    private Linha linhaToque;
    private boolean arrastando, ignorando;
    private int scrollInicial;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        limiar = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    /** Envolve o adapter do app: getAdapter().getItem(int) e as posicoes continuam as dele. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        posicaoAberta = -1;
        super.setAdapter(adapter == null ? null : new Adaptador(adapter));
    }

    /** Abre o menu da linha (fechando outro aberto); uma linha ainda nao exibida abre ao ser montada. */
    public void smoothOpenMenu(int position) {
        if (posicaoAberta != position) {
            fecharMenu();
        }
        posicaoAberta = position;
        Linha linha = linha(position);
        if (linha != null) {
            // The row jumps straight to the open position with scrollTo, unlike the library, whose
            // smoothOpenMenu scrolls it open with an animation.
            linha.scrollTo(linha.larguraMenu(), 0);
        }
    }

    private void fecharMenu() {
        Linha aberta = linha(posicaoAberta);
        if (aberta != null) {
            aberta.scrollTo(0, 0);
        }
        posicaoAberta = -1;
    }

    private Linha linha(int position) {
        View v = getChildAt(position - getFirstVisiblePosition());
        return v instanceof Linha ? (Linha) v : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                arrastando = false;
                linhaToque = linha(pointToPosition((int) downX, (int) downY));
                Linha aberta = linha(posicaoAberta);
                // Com um menu aberto, um toque fora dos seus itens apenas o fecha
                ignorando = posicaoAberta >= 0 && (aberta == null || linhaToque != aberta
                        || downX < aberta.getWidth() - aberta.larguraMenu());
                if (ignorando) {
                    fecharMenu();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (ignorando) {
                    return true;
                }
                float dx = downX - ev.getX();
                if (!arrastando && linhaToque != null && linhaToque.larguraMenu() > 0
                        && Math.abs(dx) > limiar && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    // Arrasto horizontal: a lista deixa de tratar o gesto
                    arrastando = true;
                    scrollInicial = linhaToque.getScrollX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    if (swipeListener != null) {
                        swipeListener.onSwipeStart(linhaToque.posicao);
                    }
                }
                if (arrastando) {
                    if (posicaoAberta != linhaToque.posicao) {
                        int x = Math.max(0, Math.min(linhaToque.larguraMenu(), scrollInicial + (int) dx));
                        linhaToque.scrollTo(x, 0);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ignorando) {
                    return true;
                }
                if (arrastando) {
                    arrastando = false;
                    if (posicaoAberta != linhaToque.posicao) {
                        // Only the distance already scrolled counts here: more than half the menu
                        // width opens the menu, and anything less snaps the row shut at once. The
                        // library also opens the menu on a quick fling and animates both moves.
                        if (linhaToque.getScrollX() > linhaToque.larguraMenu() / 2) {
                            smoothOpenMenu(linhaToque.posicao);
                        } else {
                            linhaToque.scrollTo(0, 0);
                        }
                    }
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(linhaToque.posicao);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Linha: a view do app com a largura da lista e, a sua direita, um botao por item do menu. */
    private class Linha extends ViewGroup {

        View conteudo;
        final SwipeMenu menu;
        int posicao;

        Linha(View conteudo) {
            super(SwipeMenuListView.this.getContext());
            menu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            setConteudo(conteudo);
            List<SwipeMenuItem> itens = menu.getMenuItems();
            for (int i = 0; i < itens.size(); i++) {
                SwipeMenuItem item = itens.get(i);
                ImageView botao = new ImageView(getContext());
                Drawable fundo = item.getBackground();
                if (fundo != null && fundo.getConstantState() != null) {
                    fundo = fundo.getConstantState().newDrawable().mutate();
                }
                botao.setBackground(fundo);
                if (item.getIcon() != 0) {
                    botao.setImageResource(item.getIcon());
                }
                botao.setScaleType(ImageView.ScaleType.CENTER);
                botao.setTag("swipe_menu_item_" + i);
                final int indice = i;
                botao.setOnClickListener(v -> {
                    // A listener that returns true closes the menu here, and false keeps it open.
                    // This is the reverse of the library, where returning false closes the menu.
                    // With no listener set, the menu closes.
                    if (menuItemClickListener == null || menuItemClickListener.onMenuItemClick(posicao, menu, indice)) {
                        fecharMenu();
                    }
                });
                addView(botao, new ViewGroup.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        void setConteudo(View v) {
            if (conteudo != null) {
                removeView(conteudo);
            }
            conteudo = v;
            addView(v, 0);
        }

        int larguraMenu() {
            int largura = 0;
            for (int i = 1; i < getChildCount(); i++) {
                largura += getChildAt(i).getLayoutParams().width;
            }
            return largura;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            conteudo.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, conteudo.getLayoutParams().height));
            int h = conteudo.getMeasuredHeight();
            for (int i = 1; i < getChildCount(); i++) {
                View v = getChildAt(i);
                v.measure(MeasureSpec.makeMeasureSpec(v.getLayoutParams().width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l, h = b - t;
            conteudo.layout(0, 0, w, h);
            int x = w;
            for (int i = 1; i < getChildCount(); i++) {
                View v = getChildAt(i);
                v.layout(x, 0, x + v.getMeasuredWidth(), h);
                x += v.getMeasuredWidth();
            }
        }
    }

    /** Repassa tudo ao adapter do app e poe cada view dele numa Linha. */
    private class Adaptador implements WrapperListAdapter {

        private final ListAdapter app;

        Adaptador(ListAdapter app) {
            this.app = app;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Linha linha = (Linha) convertView;
            View conteudo = app.getView(position, linha == null ? null : linha.conteudo, parent);
            if (linha == null) {
                linha = new Linha(conteudo);
            } else if (conteudo != linha.conteudo) {
                linha.setConteudo(conteudo);
            }
            linha.posicao = position;
            linha.scrollTo(position == posicaoAberta ? linha.larguraMenu() : 0, 0);
            return linha;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return app;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return app.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return app.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            app.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            app.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return app.getCount();
        }

        @Override
        public Object getItem(int position) {
            return app.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return app.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return app.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return app.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return app.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return app.isEmpty();
        }
    }
}
