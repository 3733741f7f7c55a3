package br.gov.miterio.receita.rfb.exception;

/**
 * O servidor nao respondeu dentro do tempo limite.
 */
public class TimeoutException extends Exception {
}
