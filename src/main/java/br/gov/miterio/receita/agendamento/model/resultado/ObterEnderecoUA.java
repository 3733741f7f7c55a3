/*
 * Result returning a single UA in a field named endereco, not a list as ObterUA does.
 */
package br.gov.miterio.receita.agendamento.model.resultado;

import br.gov.miterio.receita.agendamento.model.UA;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;

import java.io.Serializable;

public class ObterEnderecoUA extends RetornoPadrao implements Serializable {
    public UA endereco;
}
