package br.gov.miterio.receita.rfb.exception;

/**
 * O servidor nao encontrou registros para a consulta (codigo 03).
 */
public class NenhumRegistroEncontradoException extends RuntimeException {
}
