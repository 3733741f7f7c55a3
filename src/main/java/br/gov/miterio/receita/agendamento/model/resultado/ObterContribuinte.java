/*
 * Result pairing a Contribuinte with captcha, token and letras Strings; any of them may be null,
 * so callers check before use.
 */
package br.gov.miterio.receita.agendamento.model.resultado;

import br.gov.miterio.receita.agendamento.model.Contribuinte;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;

import java.io.Serializable;

public class ObterContribuinte extends RetornoPadrao implements Serializable {

    public Contribuinte contribuinte;
    public String captcha;
    public String token;
    public String letras;
}
