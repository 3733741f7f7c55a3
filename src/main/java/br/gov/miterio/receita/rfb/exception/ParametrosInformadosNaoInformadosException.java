package br.gov.miterio.receita.rfb.exception;

/**
 * Parametros obrigatorios nao informados na requisicao (codigo 01).
 */
public class ParametrosInformadosNaoInformadosException extends RuntimeException {
}
