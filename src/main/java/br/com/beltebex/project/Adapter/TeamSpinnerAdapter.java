/*
 * Spinner adapter for Team items using the platform's plain spinner and drop-down layouts; each
 * row's text comes from Team.toString, which is the team's name.
 */
package br.com.beltebex.project.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import br.com.beltebex.project.POJO.Team;

import java.util.List;

public class TeamSpinnerAdapter extends ArrayAdapter<Team> {

    public TeamSpinnerAdapter(List<Team> list, Context context) {
        super(context, android.R.layout.simple_spinner_item, list);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
