/*
 * Plain contact record whose public fields callers read and write directly; every text field
 * starts as "" except Classificacao, which starts null, and toString shows only Nome.
 */
package util;

public class clsContato 
{
	public int codigo = 0;
	public String Classificacao ;
	public String Nome	=	"";
	public String CPF = "";
	public String Aniversario	=	"";
	public String Endereco	=	"";
	public String CEP	=	"";
	public String Bairro 	=	"";
	public String Cidade	=	"";
	public String Estado	=	"";
	public String DDD1 	=	"";
	public String Fone1	=	"";
	public String DDD2	=	"";
	public String Fone2	=	"";
	public String DDD3	=	"";	
	public String Fone3	=	"";
	public String Email	=	"";
	public String OBS 	=	"";
	@Override
	public String toString() 
	{			
		return Nome;
	}

}
