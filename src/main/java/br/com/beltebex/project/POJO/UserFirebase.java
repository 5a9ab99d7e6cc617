/*
 * Create copies id, name and avatar from a Usuario and takes the token from its argument instead
 * of the user's own FirebaseToken field.
 */
package br.com.beltebex.project.POJO;

import br.com.beltebex.project.Classes.Usuario;

public class UserFirebase {
    public int Id;
    public String Nome;
    public String Avatar;
    public String FirebaseToken;

    public static UserFirebase Create(Usuario usuario, String token) {
        UserFirebase userFirebase = new UserFirebase();
        userFirebase.Id = usuario.Id;
        userFirebase.Nome = usuario.Nome;
        userFirebase.Avatar = usuario.Avatar;
        userFirebase.FirebaseToken = token;
        return userFirebase;
    }
}
