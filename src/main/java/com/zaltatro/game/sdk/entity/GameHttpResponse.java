/*
 * Adds the common code, message and prompt fields of a game server reply to HttpResponse;
 * isSuccess decides success from the code alone.
 */
package com.zaltatro.game.sdk.entity;

import com.zaltatro.framework.http.HttpResponse;

public class GameHttpResponse extends HttpResponse {

    private static final long serialVersionUID = 172606519126072704L;

    private String code;
    private String message;
    private String prompt;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }


    /**
     * True only when code is exactly the string "1"; "01", " 1" or a null code all give false.
     */
    public boolean isSuccess() {
        return "1".equals(code);
    }


}
