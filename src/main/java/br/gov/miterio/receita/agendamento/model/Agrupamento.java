/*
 * Named group of services used as a sortable list item. It compares by nomeAgrupamento with
 * case-sensitive String.compareTo and prints as that name, so nomeAgrupamento must be non-null for
 * sorting.
 */
package br.gov.miterio.receita.agendamento.model;

import java.io.Serializable;
import java.util.List;

/**
 * Entidade que relaciona um grupo de serviços
 */
public class Agrupamento implements Serializable, Comparable<Agrupamento> {
    private static final long serialVersionUID = 1L;
    public int agrupamento;
    public String nomeAgrupamento;
    public List<Servico> servicos;

    /**
     * Leaves servicos null; the three-argument constructor attaches the list.
     */
    public Agrupamento(int agrupamento, String nomeAgrupamento) {
        this.agrupamento = agrupamento;
        this.nomeAgrupamento = nomeAgrupamento;
    }

    public Agrupamento(int agrupamento, String nomeAgrupamento, List<Servico> servicos) {
        this(agrupamento, nomeAgrupamento);
        this.servicos = servicos;
    }

    @Override
    public String toString() {
        return this.nomeAgrupamento;
    }

    @Override
    public int compareTo(Agrupamento agrupamento) {
        return this.nomeAgrupamento.compareTo(agrupamento.nomeAgrupamento);
    }
}
