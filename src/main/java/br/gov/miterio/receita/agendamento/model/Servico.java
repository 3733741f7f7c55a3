/*
 * Model for a service that can be chosen for an appointment, plus the two remote calls about
 * services. obterListaServico fetches the services offered to a taxpayer type. validarServico
 * checks a chosen service against a unit, a representative and a taxpayer. Each builds the
 * standard header, sends its filters as strings through URLConnectionUtil.doPost, and translates
 * the reply's return code and message into exceptions before returning the parsed object.
 * Instances sort and display themselves by nomeServico.
 */
package br.gov.miterio.receita.agendamento.model;

import br.gov.miterio.receita.agendamento.model.parametros.ServicoParam;
import br.gov.miterio.receita.agendamento.model.parametros.ValidarServicoParam;
import br.gov.miterio.receita.agendamento.model.resultado.ObterServico;
import br.gov.miterio.receita.agendamento.model.resultado.ValidarServico;
import br.gov.miterio.receita.agendamento.util.Constantes;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

import java.io.Serializable;

/**
 * Este modelo tem um relacionamento direto com a classe
 * ObterServico. 
 * 
 */
public class Servico implements Serializable, Comparable<Servico> {
    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unused")
    private static final String TAG = "Servico";

    @SuppressWarnings("unused")
    public int codigoServico;

    public int tipoObrigatorio;

    public String codigoServicoContribuinte;

    public String nomeServico;

    public String nomeAtendimento;

    @SuppressWarnings("unused")
    public int agrupamento;

    public String nomeAgrupamento;

    public int perfil;

    public int tipoContribuinte;

    public int temVaga;

    @SuppressWarnings("unused")
    public int maximoAtendimento;

    public String descricaoHint;

    public boolean internet;

    public boolean presencial;

    public boolean telefone;

    public boolean obrigatorio;

    /**
     * Método para o Android apresentar o objeto. 
     *  
     * @invoked internamente pelo android
     */
    @Override
    public String toString() {
        return nomeServico;
    }

    /**
     * Sobreescrevendo compareTo para ordenar a lista por nomeServico.
     * 
     * @param servico
     */
    @Override
    public int compareTo(Servico servico) {
        // Comparison uses String.compareTo, which is case-sensitive by character code, so "Zeta"
        // sorts before "agenda". A null nomeServico on either side throws NullPointerException, so
        // sorting needs every name set.
        return this.nomeServico.compareTo(servico.nomeServico);
    }

    /**
     * Método que retorna uma lista de Serviço de acordo com o 
     * tipo de contribuinte.
     * 
     * @param tipoContribuinte
     * @return obterServico
     */
    public static ObterServico obterListaServico(int tipoContribuinte) {

        String sistema = "Agendamento";
        String versao = Constantes.VERSAO;
        String dispositivo = Constantes.DISPOSITIVO;
        String versaoApi = "1.0";

        HeaderPadrao header = new HeaderPadrao(sistema, versao, dispositivo, versaoApi);

        ObterServico obterServico = null;

        String codigoRetorno = null;
        String mensagemRetorno = null;

        try {
            ServicoParam servicoParam = new ServicoParam();
            // For example, tipoContribuinte 2 is sent as the string "2".
            servicoParam.tipoContribuinte = Integer.valueOf(tipoContribuinte).toString();

            // Exceptions from the post, including a reply that cannot be parsed, are caught below
            // and surface only as AmbienteIndisponivelException.
            obterServico = URLConnectionUtil.doPost("https://movel02.receita.miterio.gov.br:443/servicos-rfb/v2/Atendimento/obterListaServicos", header,
                    servicoParam, ObterServico.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AmbienteIndisponivelException();
        }

        // A null reply without an exception is also reported as an unavailable environment.
        if (obterServico == null) {
            throw new AmbienteIndisponivelException();
        }

        codigoRetorno = obterServico.codigoRetorno;
        mensagemRetorno = obterServico.mensagemRetorno;

        // Here ERRO_99 becomes ErroGenericoServidorException carrying the server message.
        // validarServico and the date, hour and document lookups map the same code to
        // AmbienteIndisponivelException, so callers catching by type see different exceptions.
        if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
            throw new ErroGenericoServidorException(mensagemRetorno);
        } else if (CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
            throw new ParametrosInformadosNaoInformadosException();
        } else if (CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
            throw new UsuarioSemPermissaoDeAcessoException();
        } else if (CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
            throw new NenhumRegistroEncontradoException();
        } else if (mensagemRetorno != null && !mensagemRetorno.contains("Sucesso")) {
            // Reached only when no known code matched. A message containing the exact,
            // case-sensitive Sucesso, or a null message, lets the list through.
            throw new ErroGenericoServidorException(mensagemRetorno);
        }

        return obterServico;
    }

    /**
     * Método para validar o serviço selecionado de acordo com o 
     * tipo de contribuinte.
     * 
     * @param codigoUA
     * @param codigoServico
     * @param cpfRepresentante
     * @param cpfCnpjContribuinte
     * @param identContribuinte
     * @return novo ValidarServico
     */
    public static ValidarServico validarServico(String codigoUA, int codigoServico, String cpfRepresentante,
                                                String cpfCnpjContribuinte, int identContribuinte) {

        String sistema = "Agendamento";
        String versao = Constantes.VERSAO;
        String dispositivo = Constantes.DISPOSITIVO;
        String versaoApi = "1.0";

        HeaderPadrao header = new HeaderPadrao(sistema, versao, dispositivo, versaoApi);

        ValidarServico validarServico = null;

        String codigoRetorno = null;
        String mensagemRetorno = null;

        try {

            ValidarServicoParam validarServicoParam = new ValidarServicoParam();
            validarServicoParam.codigoUA = codigoUA;
            // codigoServico and identContribuinte go out as decimal strings, while the CPF and
            // CNPJ strings are forwarded unchanged, without validation.
            validarServicoParam.codigoServico = Integer.valueOf(codigoServico).toString();
            validarServicoParam.cpfRepresentante = cpfRepresentante;
            validarServicoParam.cpfCnpjContribuinte = cpfCnpjContribuinte;
            validarServicoParam.identContribuinte = Integer.valueOf(identContribuinte).toString();

            // As in obterListaServico, any exception here, parsing included, is reduced to
            // AmbienteIndisponivelException.
            validarServico = URLConnectionUtil.doPost("https://movel02.receita.miterio.gov.br:443/servicos-rfb/v2/Atendimento/validarServico", header,
                    validarServicoParam, ValidarServico.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AmbienteIndisponivelException();
        }

        if (validarServico == null) {
            throw new AmbienteIndisponivelException();
        }

        codigoRetorno = validarServico.codigoRetorno;
        mensagemRetorno = validarServico.mensagemRetorno;

        // Code checks again come before the message test, and ERRO_99 here means unavailable,
        // matching the date and hour lookups rather than obterListaServico.
        if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
            throw new AmbienteIndisponivelException();
        } else if (CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
            throw new ParametrosInformadosNaoInformadosException();
        } else if (CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
            throw new UsuarioSemPermissaoDeAcessoException();
        } else if (CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
            throw new NenhumRegistroEncontradoException();
        } else if (mensagemRetorno != null && !mensagemRetorno.isEmpty() && !mensagemRetorno.contains("sucesso")) {
            // This test differs from obterListaServico: an empty message is accepted, and success
            // requires lowercase sucesso. A message reading Sucesso with a capital S, or any other
            // non-empty text, therefore throws with that message.
            throw new ErroGenericoServidorException(mensagemRetorno);
        }

        // Reaching here means no error code matched and the message was null, empty or contained
        // sucesso.
        return validarServico;
    }
}
