package br.gov.miterio.receita.rfb.exception;

/**
 * O dispositivo esta sem conexao de rede.
 */
public class NoNetworkException extends Exception {
}
