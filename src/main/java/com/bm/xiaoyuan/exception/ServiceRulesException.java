/*
 * Checked exception whose only state is the message handed to Exception, meant as a user-facing
 * prompt.
 */
package com.bm.xiaoyuan.exception;

/**
 * 自定义异常
 * 
 *
 */
public class ServiceRulesException extends Exception{

    private static final long serialVersionUID = 7674369722371197535L;

    /**
     * @param message  捕获到异常后，用户提示内容
     */
    public ServiceRulesException(String message) {
        super(message);
    }


}
