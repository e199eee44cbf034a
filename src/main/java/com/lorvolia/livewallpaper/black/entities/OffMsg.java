/*
 * Holds a message-list response as plain nested beans with getters and setters and no validation
 * or logic. The outer OffMsg carries an error string, a timestamp, a status code and a list of
 * BodyBean entries. Each BodyBean holds sender and recipient addressing (mail, JID, type, room id)
 * plus a nested MsgContentBean that repeats the same addressing as strings and adds the text and
 * user-info strings. Unset fields stay at Java defaults: null for objects and the list, 0 for the
 * numbers.
 */
package com.lorvolia.livewallpaper.black.entities;

import java.util.List;

public class OffMsg {

    private String error;
    private long timestamp;
    private int status;
    /**
     * Stays null until setBody is called; getBody hands back this same list reference, so callers
     * that modify it change this object's state.
     */
    private List<BodyBean> body;



    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<BodyBean> getBody() {
        return body;
    }

    public void setBody(List<BodyBean> body) {
        this.body = body;
    }

    /**
     * One entry of the body list; its fields mirror those of its MsgContentBean, but roomId here
     * is an int.
     */
    public static class BodyBean {

        private String toMail;
        private String msgId;
        private String fromJID;
        private String toJID;
        private String type;
        private String fromMail;
        /**
         * An int here but a String in MsgContentBean, so moving a room id between the two levels
         * needs an explicit conversion.
         */
        private int roomId;

        /**
         * Null until set, so callers must check it before reading the inner text or user info.
         */
        private MsgContentBean msgContent;

        public String getToMail() {
            return toMail;
        }

        public void setToMail(String toMail) {
            this.toMail = toMail;
        }

        public MsgContentBean getMsgContent() {
            return msgContent;
        }

        public void setMsgContent(MsgContentBean msgContent) {
            this.msgContent = msgContent;
        }

        public String getFromJID() {
            return fromJID;
        }

        public void setFromJID(String fromJID) {
            this.fromJID = fromJID;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getToJID() {
            return toJID;
        }

        public void setToJID(String toJID) {
            this.toJID = toJID;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getFromMail() {
            return fromMail;
        }

        public void setFromMail(String fromMail) {
            this.fromMail = fromMail;
        }

        public int getRoomId() {
            return roomId;
        }

        public void setRoomId(int roomId) {
            this.roomId = roomId;
        }



        /**
         * Inner payload of an entry; every field is a String, including roomId and the two
         * user-info fields.
         */
        public static class MsgContentBean {

            private String type;
            /**
             * Shares its name with BodyBean.msgContent, but that one holds this bean while this
             * field holds the text as a String.
             */
            private String msgContent;
            private String msgId;
            private String fromJID;
            private String toJID;
            private String fromMail;
            private String toMail;
            private String roomId;
            /**
             * Sender and recipient user info are kept as raw strings; any structure inside them is
             * left for callers to parse.
             */
            private String fromUserInfo;
            private String toUserInfo;

            public String getToMail() {
                return toMail;
            }

            public void setToMail(String toMail) {
                this.toMail = toMail;
            }
            public String getToUserInfo() {
                return toUserInfo;
            }

            public void setToUserInfo(String toUserInfo) {
                this.toUserInfo = toUserInfo;
            }

            public String getMsgContent() {
                return msgContent;
            }

            public void setMsgContent(String msgContent) {
                this.msgContent = msgContent;
            }

            public String getFromJID() {
                return fromJID;
            }

            public void setFromJID(String fromJID) {
                this.fromJID = fromJID;
            }

            public String getMsgId() {
                return msgId;
            }

            public void setMsgId(String msgId) {
                this.msgId = msgId;
            }

            public String getToJID() {
                return toJID;
            }

            public void setToJID(String toJID) {
                this.toJID = toJID;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getFromMail() {
                return fromMail;
            }

            public void setFromMail(String fromMail) {
                this.fromMail = fromMail;
            }

            public String getFromUserInfo() {
                return fromUserInfo;
            }

            public void setFromUserInfo(String fromUserInfo) {
                this.fromUserInfo = fromUserInfo;
            }

            public String getRoomId() {
                return roomId;
            }

            public void setRoomId(String roomId) {
                this.roomId = roomId;
            }
        }
    }
}
