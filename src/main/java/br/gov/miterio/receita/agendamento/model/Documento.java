/*
 * Reads documents for an appointment from two places: the local store, through the active-record
 * Model base class, and the remote service. obterDocumentosAgendamento filters stored rows by the
 * exact siglaSenha, numeroSenha and dataEmissao triple. obterDocumento posts a service code and
 * turns the reply's return code into exceptions before handing back the parsed ObterDocumento.
 */
package br.gov.miterio.receita.agendamento.model;

import br.gov.miterio.receita.agendamento.model.parametros.DocumentoParam;
import br.gov.miterio.receita.agendamento.model.resultado.ObterDocumento;
import br.gov.miterio.receita.agendamento.util.Constantes;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;

import java.io.Serializable;
import java.util.List;

/**
 * Este modelo tem relacionamento direto com a classe
 * ObterDocumento.
 * 
 */
public class Documento extends Model implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;

    @Transient
    @SuppressWarnings("unused")
    private static final String TAG = "Documento";

    @SuppressWarnings("unused")
    public int codigoDocumento;

    public String nomeDocumento;

    public String siglaSenha;

    public String numeroSenha;

    public String dataEmissao;

    /**
     * Retorna o nome do documento para apresentar na tela de lista.
     *
     * @return nomeDocumento
     */
    @Override
    public String toString() {
        return nomeDocumento;
    }

    /**
     * Método que retorna a lista de Documentos do Agendamento.
     *
     * @param siglaSenha
     * @param numeroSenha
     * @param dataEmissao
     * @return List<Documento>
     */
    public static List<Documento> obterDocumentosAgendamento(String siglaSenha, String numeroSenha, String dataEmissao) {
        // The three arguments bind to the placeholders in order, so passing them in another order
        // matches the wrong columns and returns only rows where the swapped values happen to
        // match.
        return Model.where(Documento.class,
                "siglaSenha = ? AND numeroSenha = ? AND dataEmissao = ?", siglaSenha, numeroSenha, dataEmissao);
    }

    /**
     * Método para obter documentos necessários para um serviço com base nos filtros informados.
     * 
     * @param codigoServico
     * @return obterDocumento
     */
    public static ObterDocumento obterDocumento(String codigoServico) {

        String sistema = "Agendamento";
        String versao = Constantes.VERSAO;
        String dispositivo = Constantes.DISPOSITIVO;
        String versaoApi = "1.0";
        
        // Unlike the date and hour lookups, this header also carries the service code and a
        // form-urlencoded content type, through the six-argument HeaderPadrao constructor.
        HeaderPadrao header = new HeaderPadrao(sistema, versao, dispositivo, versaoApi, codigoServico,
                "application/x-www-form-urlencoded");
        
        ObterDocumento obterDocumento = null;

        String codigoRetorno = null;
        String mensagemRetorno = null;

        try {

            DocumentoParam documentoParam = new DocumentoParam();
            documentoParam.codigoServico = codigoServico;
            // Any thrown exception, including a reply that cannot be parsed, is caught below and
            // rethrown as AmbienteIndisponivelException, so callers cannot tell a network failure
            // from a parsing failure.
            obterDocumento = URLConnectionUtil.doPost("https://movel02.receita.miterio.gov.br:443/servicos-rfb/v2/Atendimento/obterDocumento", header, 
                    documentoParam, ObterDocumento.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AmbienteIndisponivelException();
        }

        // A null result with no exception is treated the same as an unreachable server.
        if (obterDocumento == null) {
            throw new AmbienteIndisponivelException();
        }

        codigoRetorno = obterDocumento.codigoRetorno;
        mensagemRetorno = obterDocumento.mensagemRetorno;

        // The chain runs from specific codes to the generic message test. ERRO_99 means
        // unavailable and ERRO_01 to ERRO_03 map to their own exceptions. Otherwise, any non-null
        // message without the exact text Sucesso becomes ErroGenericoServidorException carrying
        // that message.
        if (CodigoRetorno.ERRO_99.getValue().equals(codigoRetorno)) {
            throw new AmbienteIndisponivelException();
        } else if (CodigoRetorno.ERRO_01.getValue().equals(codigoRetorno)) {
            throw new ParametrosInformadosNaoInformadosException();
        } else if (CodigoRetorno.ERRO_02.getValue().equals(codigoRetorno)) {
            throw new UsuarioSemPermissaoDeAcessoException();
        } else if (CodigoRetorno.ERRO_03.getValue().equals(codigoRetorno)) {
            throw new NenhumRegistroEncontradoException();
        } else if (mensagemRetorno != null && !mensagemRetorno.contains("Sucesso")) {
            throw new ErroGenericoServidorException(mensagemRetorno);
        }

        return obterDocumento;
    }
}
