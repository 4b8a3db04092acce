/*
 * Rows are made only through MessageEntityBuilder: its chained setters collect the fields and
 * build() hands itself to the private constructor, which copies them. type is fixed once built,
 * while id, createdAt, position and status have setters so a row can be changed in place.
 * compareTo lets a list of rows be sorted by creation time.
 */
package com.zenratec.loom.db.entity;

import android.support.annotation.NonNull;

import com.zenratec.loom.util.entity.FriendItem;

/**
 * One row of the legacy chat list: a message (type 0) or the typing indicator (type 2). position
 * carries the send state: -1 failed, 0 sending, 1 confirmed. Built with MessageEntityBuilder.
 */
public class MessageEntity implements Comparable<MessageEntity> {

    /**
     * Final, so a row cannot change between message and typing once built.
     */
    private final int type;
    private int id;
    private FriendItem author;
    private String message;
    private String createdAt;
    private int position;
    private String status;

    private MessageEntity(MessageEntityBuilder builder) {
        this.type = builder.type;
        this.id = builder.id;
        this.author = builder.author;
        this.message = builder.message;
        this.createdAt = builder.createdAt;
        this.position = builder.position;
        this.status = builder.status;
    }

    /**
     * Orders rows by creation time, oldest first. The times are ISO-8601 strings of one format, so
     * they compare as text; rows without a time (the typing row) go last.
     */
    @Override
    public int compareTo(@NonNull MessageEntity other) {
        // Untimed rows sort after all timed ones, and two untimed rows are equal; e.g. comparing
        // the typing row with a message gives 1, putting it after.
        if (createdAt == null) {
            return other.getCreatedAt() == null ? 0 : 1;
        }
        if (other.getCreatedAt() == null) {
            return -1;
        }
        // Plain String.compareTo, negative when this row's time string sorts before the other's.
        return createdAt.compareTo(other.getCreatedAt());
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public FriendItem getAuthor() {
        return author;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public static class MessageEntityBuilder {

        /**
         * Fields left unset keep Java defaults: id and position 0, strings and author null.
         */
        private final int type;
        private int id;
        private FriendItem author;
        private String message;
        private String createdAt;
        private int position;
        private String status;

        /**
         * The type is the one required value; everything else is optional.
         */
        public MessageEntityBuilder(int type) {
            this.type = type;
        }

        public MessageEntityBuilder setId(int id) {
            this.id = id;
            return this;
        }

        public MessageEntityBuilder setAuthor(FriendItem author) {
            this.author = author;
            return this;
        }

        public MessageEntityBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public MessageEntityBuilder setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
            return this;
        }

        public MessageEntityBuilder setPosition(int position) {
            this.position = position;
            return this;
        }

        public MessageEntityBuilder setStatus(String status) {
            this.status = status;
            return this;
        }

        /**
         * Each call makes a separate entity from the builder's current values, so one builder can
         * produce several rows.
         */
        public MessageEntity build() {
            return new MessageEntity(this);
        }
    }
}
