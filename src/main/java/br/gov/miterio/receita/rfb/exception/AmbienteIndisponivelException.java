package br.gov.miterio.receita.rfb.exception;

/**
 * O servidor nao respondeu ou respondeu com erro (codigo 99).
 */
public class AmbienteIndisponivelException extends RuntimeException {
}
