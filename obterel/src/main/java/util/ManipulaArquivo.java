/*
 * Wraps file work around one current file name: saving and loading text or bytes, a recording file
 * held open between calls, and setup of the working folders. Recording needs setNomeArquivo, then
 * criaArquivoGravacao, then any number of append calls, then fechaArquivoGravacao, which closes
 * the file and may rename it. Most methods set NomeArquivo as a side effect and report errors by
 * dialog or stack trace rather than throwing.
 */
package util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class ManipulaArquivo {
	
	/**
	 * Holds the bytes last saved by SalvarArquivoBin or read by AbreArquivoBinario.
	 */
	private byte[] valores;
	private String Texto;
	private String NomeArquivo;
	/**
	 * Open only between criaArquivoGravacao and fechaArquivoGravacao; append writes through it.
	 */
	private RandomAccessFile audioFile=null;
	final Logger logger = Logger.getLogger( ManipulaArquivo.class);
	
	public void setNomeArquivo( String vData ) {
		this.NomeArquivo = vData;
	}
	public String getNomeArquivo() {
		return this.NomeArquivo;
	}
	public void setValores(byte[] valor) {
		this.valores = valor;
	}
	public byte[] getValores() {
		return this.valores;
	}
	
	public void setTexto(String pTexto) {
		this.Texto = pTexto;
	}
	public String getTexto() {
		return this.Texto;
	}
	
	/**
	 * An empty name returns with nothing written; write errors are shown in a dialog, not thrown.
	 */
	public void SalvarArquivoBin( String pNome, byte[] dados ){
		if ( pNome.equals("") )
			return;
		
		this.setNomeArquivo(pNome);
		File arquivoNome = new File(pNome);

		if ( arquivoNome == null || arquivoNome.getName().equals(""))
			{
				JOptionPane.showMessageDialog(null, "Nome de Arquivo Inv\ufffdlido", "Nome de Arquivo Inv\ufffdlido", JOptionPane.ERROR_MESSAGE);
				return;
			}
		try
		{
			RandomAccessFile file = new RandomAccessFile(arquivoNome, "rw");
			this.valores = dados;
			file.write( dados );
			// Cuts off what an older, longer file held past the new data.
			file.setLength( dados.length );
			file.close();
		}catch(Exception e ){
			JOptionPane.showMessageDialog(null, "File error: "+e.toString());
		}
	}

	public void SalvarArquivo( String pNome )
	{
		if ( pNome.equals("") )
			return;
		File arquivoNome = new File(pNome);

		if ( arquivoNome == null || arquivoNome.getName().equals(""))
			{
				JOptionPane.showMessageDialog(null, "Nome de Arquivo Inválido", "Nome de Arquivo Inválido", JOptionPane.ERROR_MESSAGE);
				return;
			}
		try
		{
			// Deleting first means a shorter text leaves no tail of the older file; the text is
			// encoded with the platform default charset.
			arquivoNome.delete();
			RandomAccessFile file = new RandomAccessFile(arquivoNome, "rw");
			file.write( Texto.getBytes() );
			file.close();
		}catch(Exception e ){
			JOptionPane.showMessageDialog(null, "File error: "+e.toString());
		}
	}
  
	public void SalvarArquivo()
	{ 
		SalvarArquivo( this.NomeArquivo );
	}
	
	/**
	 * If pasta is not a readable directory, listFiles gives null and the length call throws
	 * NullPointerException; otherwise the plain names, without their paths, are returned.
	 */
	public String[] getArquivo( String pasta )
	{
		File file = new File(pasta);
		int arq = file.listFiles().length;			
		return file.list(); 
	} 
	
	/**
	 * Also makes arquivo the current name for later calls.
	 */
	public boolean ExisteArquivo( String arquivo){
		this.setNomeArquivo( arquivo );
		File file = new File(this.getNomeArquivo());			
		return file.exists(); 		
	}
	
	
	public void AbreArquivo( String pNome )    {   

	   if ( pNome.equals("") )
		   return;
		  
	  try     {

		this.setNomeArquivo(pNome);
		File file = new File(this.getNomeArquivo());		  			  		
		// A missing file leaves Texto empty rather than raising an error.
		if ( !file.exists() )
	    {	    	
			Texto = "";
			return;
	    }

		  String textoEntrada = "";
		  FileInputStream isTwo = new FileInputStream( file.getPath());
		  
		  DataInputStream dsTwo = new DataInputStream(isTwo);		  
		  // The buffer is sized from available(), which for a plain file is its remaining length,
		  // and the bytes are decoded with the default charset.
		  byte data[] = new byte[dsTwo.available()];
		  dsTwo.read(data);
		  textoEntrada = new String(data);
		  this.setTexto( textoEntrada );

		  dsTwo.close();
		  isTwo.close();
		}
		catch (IOException e)		
		 {	
			JOptionPane.showMessageDialog(null, "File error: "+e.toString());			
		 }
	}
	
	
	public void AbreArquivoBinario( String pNome )    {   
	   if ( pNome.equals("") )
		   return;
		  
	  this.setNomeArquivo(pNome);
	  
	  try     {

		File file = new File(this.getNomeArquivo());		  			  		

		  // There is no existence check here: a missing file raises FileNotFoundException, which
		  // is shown in a dialog, and valores keeps its old content.
		  FileInputStream isTwo = new FileInputStream( file.getPath());
		  
		  DataInputStream dsTwo = new DataInputStream(isTwo);		  
		  byte data[] = new byte[dsTwo.available()];
		  dsTwo.read( data );
		  this.valores = data;

		  dsTwo.close();
		  isTwo.close();
		}
		catch (IOException e)		
		 {	
			JOptionPane.showMessageDialog(null, "File error: "+e.toString());			
		 }
	}  
	
	
	public void AbreArquivo(){
		this.AbreArquivo(this.NomeArquivo);
	}
	
	public boolean criaArquivoGravacao(){
		boolean retorno = true;
		File arquivoNome = new File(this.NomeArquivo);
		if ( arquivoNome == null || arquivoNome.getName().equals(""))
			{
				JOptionPane.showMessageDialog(null, "Nome de Arquivo Invalido", "Nome de Arquivo Invalido", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		try{				
			// Deleting first makes each recording start from an empty file; if opening fails,
			// false is returned and audioFile keeps its previous value.
			arquivoNome.delete();
			audioFile = new RandomAccessFile(arquivoNome, "rw");
		}catch(Exception e){
			e.printStackTrace();
			retorno = false;
		}
		return retorno;
	}
	
	/**
	 * This writes the low 8 bits of valor. It returns false, after printing the error, when the
	 * write fails or criaArquivoGravacao has not opened the file.
	 */
	public boolean append(int valor){
		try{
			audioFile.write(valor);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public boolean fechaArquivoGravacao(String novoNome){
		boolean retorno = true;
		try {
			if(audioFile!=null){
				audioFile.close();
			}
			// An empty novoNome only closes the file; geraArquivoCaptura uses this for captures
			// shorter than a second, leaving the .raw file in place.
			if(!novoNome.equals("")){
				File oldFile = new File(this.NomeArquivo);
				oldFile.renameTo(new File(novoNome));
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return retorno;
	}	
	
	public boolean checkWorkDirs(clsConfig config){
		boolean retorno = true;
		File tempDir=null;
		try{
			// The temp folder sits under the process working directory, the same base that
			// getWorkingPath returns.
			String caminhoAplicacao = new File(".").getCanonicalPath();
			tempDir = new File(caminhoAplicacao+File.separator+"temp");
			if(!tempDir.exists()){
				tempDir.mkdir();
				logger.info("diretorio temporário criado com sucesso em :"+caminhoAplicacao);
			}else{
				// Every entry in an existing temp folder is deleted on each call; a subfolder that
				// still holds files is not removed.
				File lista[] = tempDir.listFiles();
				logger.info("Deletando "+lista.length+" arquivos do diretorio temporario");
				for(int f=0;f<lista.length;f++){
					lista[f].delete();
				}
				logger.info("Fim deleção");
			}
			// Entrada and Saida are made only when a recording path is set; mkdir makes one level
			// only, so that path must already exist.
			if(!config.getCaminhoGravacao().equals("")){
				File entradaDir = new File(config.getCaminhoGravacao()+File.separator+"Entrada");
				if(!entradaDir.exists()){
					entradaDir.mkdir();
					logger.info("diretorio de entrada criado");
				}
				File saidaDir = new File(config.getCaminhoGravacao()+File.separator+"Saida");
				if(!saidaDir.exists()){
					saidaDir.mkdir();
					logger.info("diretorio de saida criado");
				}
			}
		}catch(Exception e){
			logger.error(e);
			return false;
		}
		
		return retorno;
	}
	
	public String getWorkingPath(){
		try {
			return new File(".").getCanonicalPath();
		} catch (IOException ex) {
			java.util.logging.Logger.getLogger(ManipulaArquivo.class.getName()).log(Level.SEVERE, null, ex);
		}
		// An empty string is returned when the canonical path can't be resolved.
		return "";
	}
	
	/**
	 * Prints whether the rename worked; any exception is ignored.
	 */
	public void renomear(String source,String dest){
		try{
			File afile =new File(source);
			if(afile.renameTo(new File(dest))){
				System.out.println("File is moved successful!");
			}else{
				System.out.println("File is failed to move!");
			}
		}catch(Exception ex){
			
		}
	}

	public static void copyFile(File sourceFile, File destFile) throws IOException {
	    if(!destFile.exists()) {
	        // The FileOutputStream opened below truncates destFile, so any older content is
	        // replaced.
	        destFile.createNewFile();
	    }

	    FileChannel source = null;
	    FileChannel destination = null;

	    try {
	        source = new FileInputStream(sourceFile).getChannel();
	        destination = new FileOutputStream(destFile).getChannel();
	        long count = 0;
	        long size = source.size();              
	        while((count += destination.transferFrom(source, count, size-count))<size);
	    }
	    finally {
	        if(source != null) {
	            source.close();
	        }
	        if(destination != null) {
	            destination.close();
	        }
	    }
	}
}
