/*
 * Holds one evaluation error in public mutable fields, classified by the nested ErrorType enum.
 */
package lorsano.core;

/**
 * 评测错误信息
 */
public class EvalException {
	
	public ErrorType type;
	public int code;
	public Throwable cause;
	public String message;
	public int position;
	
	public EvalException() {
		
	}
	
	/**
	 * Prints only type, code and cause; message and position are left out.
	 */
	@Override
	public String toString() {
		
		return String.format("%s %s %s", type, code, cause);
	}
	
	public EvalException(ErrorType type, int code, Throwable cause) {
		
		this.type = type;
		this.code = code;
		this.cause = cause;
	}
	
	/**
	 * 错误类型
	 */
	public static enum ErrorType {
		
		Network,			
		Device,				
		Unknown_word,		
		Server,				
	}
}
