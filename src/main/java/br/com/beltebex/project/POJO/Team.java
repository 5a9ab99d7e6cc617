/*
 * Pair of an id and a display name; toString returns the name so that spinners show it.
 */
package br.com.beltebex.project.POJO;

public class Team {
    public int id;
    public String name;

    public Team(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
