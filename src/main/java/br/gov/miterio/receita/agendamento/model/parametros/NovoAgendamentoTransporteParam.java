/*
 * Bundles earlier lookup results (ObterUA, ObterServico) with a chosen UA and Servico and three
 * flags, with no logic tying them together.
 */
package br.gov.miterio.receita.agendamento.model.parametros;

import br.gov.miterio.receita.agendamento.model.Servico;
import br.gov.miterio.receita.agendamento.model.SituacaoCadastralNI;
import br.gov.miterio.receita.agendamento.model.UA;
import br.gov.miterio.receita.agendamento.model.resultado.ObterServico;
import br.gov.miterio.receita.agendamento.model.resultado.ObterUA;

import java.io.Serializable;

/**
 * Serializing an instance also writes each non-null referenced object, so those types must be
 * Serializable; the flags default to false.
 */
public class NovoAgendamentoTransporteParam implements Serializable {
    public SituacaoCadastralNI objCadastralNI;
    public UA uaSelecionada;
    public boolean startUnidade;
    public boolean pulaUnidade;
    public ObterUA objObterUA;
    public ObterServico objObterServico;
    public boolean startServico;
    public Servico servicoSelecionado;
}
