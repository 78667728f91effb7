/*
 * A question with its id, text, an int type, an int flag and its answer options. Each option
 * carries its own check state.
 */
package com.bm.xiaoyuan.bean;

import java.util.List;

public class Question {


    /**
     * id : d17f19d684f64cf9ab48738e0d02568b
     * content : 测试单选题第一个选项是正确的
     * type : 1
     * answers : [{"desc":"正确","id":"5d49ae35db804183aab91b86f45e58f7"},{"desc":"差","id":"a2c0beca7b234c33ab80e7706e38d4c1"},{"desc":"测试版本","id":"b2c4fc0d2f8b480b8c99d189e8b0ec80"},{"desc":"牨试","id":"facdd1ab1c31452a8777d315081b8464"}]
     */

    public List<Answer> answers;
    public String id;
    public String content;
    public int type;
    public int flag;

    /**
     * A non-static inner class, so every Answer instance belongs to an enclosing Question.
     */
    public class Answer {
        /**
         * desc : 正确
         * id : 5d49ae35db804183aab91b86f45e58f7
         */

        public String desc;
        public String id;
        /**
         * Not part of the sample data above. It holds the option's checked state and is false
         * until it is set.
         */
        public boolean isCheck;

    }
}
