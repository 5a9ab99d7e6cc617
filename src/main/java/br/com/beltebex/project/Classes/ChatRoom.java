/*
 * Gson model of one chat room: its token, last message and guest.
 */
package br.com.beltebex.project.Classes;

public class ChatRoom {
    public String HashToken;
    public String LastMessage;
    public Convidado Guest;

    public static class Convidado {
        public int Id;
        public String Name;
    }
}
