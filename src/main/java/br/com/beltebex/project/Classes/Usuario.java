/*
 * User profile model carried as JSON through Gson between the server, shared preferences and the
 * screens; its capitalised field names are the JSON keys.
 */
package br.com.beltebex.project.Classes;

public class Usuario {
    /**
     * The constructor does not set Id, so it stays 0 until Gson fills it from a server reply or
     * from the stored JSON.
     */
    public int Id;
    public String Cpf;
    public String Nome;
    public String Empresa;
    public String Cargo;
    public String Telefone;
    public String Cidade;
    public String UF;
    public String Site;
    public String Descricao;
    public String Avatar;
    /**
     * AvatarThumb and Attribute_3 are not constructor parameters either; they stay null unless set
     * directly or read from JSON.
     */
    public String AvatarThumb;
    public String DataNascimento;
    public String FirebaseToken;
    public String Attribute_1;
    public String Attribute_2;
    public String Attribute_3;

    public Usuario(String Cpf, String Nome, String Empresa, String Cargo, String Telefone, String Cidade, String UF,
                   String Site, String Descricao, String Avatar, String DataNascimento, String FirebaseToken,
                   String Attribute_1, String Attribute_2) {
        this.Cpf = Cpf;
        this.Nome = Nome;
        this.Empresa = Empresa;
        this.Cargo = Cargo;
        this.Telefone = Telefone;
        this.Cidade = Cidade;
        this.UF = UF;
        this.Site = Site;
        this.Descricao = Descricao;
        this.Avatar = Avatar;
        this.DataNascimento = DataNascimento;
        this.FirebaseToken = FirebaseToken;
        this.Attribute_1 = Attribute_1;
        this.Attribute_2 = Attribute_2;
    }
}
