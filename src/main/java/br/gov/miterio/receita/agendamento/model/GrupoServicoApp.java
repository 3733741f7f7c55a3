/*
 * Groups ServicoApp entries under a name and icon, with a visibility flag that starts false.
 * getServicosAtivos builds a new list holding only the entries whose ativo is true, in their
 * original order.
 */
package br.gov.miterio.receita.agendamento.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GrupoServicoApp implements Serializable {

    public String icone;

    private List<ServicoApp> servicos;

    public String nome;

    public boolean visivel = false;

    public GrupoServicoApp() {
        // Construtor.
    }

    public void setServicos(List<ServicoApp> servicos) {
        this.servicos = servicos;
    }

    public List<ServicoApp> getServicos() {
        return servicos;
    }

    public List<ServicoApp> getServicosAtivos() {
        List<ServicoApp> servicosAtivos = new ArrayList<>();
        // Requires setServicos to have been called with a non-null list, since servicos starts
        // null and the loop would throw NullPointerException.
        for (ServicoApp servicoApp : servicos) {
            if (servicoApp.ativo) {
                servicosAtivos.add(servicoApp);
            }
        }
        return servicosAtivos;
    }
}
