/*
 * Records audio from the IcBox device into a temporary file and turns it into WAV and MP3 files in
 * the recording folder. threadCaptura checks the hook state, switches capture on and runs
 * geraArquivoCaptura. That method polls the device buffer into a .raw file until
 * setFimCaptura(true) or a silence of over 400 ms ends it, then renames the file to .snd. A
 * separate thread then runs converteWave, which writes a 16-bit header from the measured sample
 * count and rate, swaps each sample's bytes into a .wav, and calls criaMP3 to move it and run the
 * lame encoder. The fields amostras, real_rate, nomeArquivo, nomeCriado and duracao carry state
 * between these steps and threads.
 */
package util;

import icbox.IcBox;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import obterel.frmPrincipal;

public class IcBoxAudio {
	
	/**
	 * Filled by the header builders with 44 values from 0 to 255, each written as one byte by
	 * converteWave.
	 */
	private int[] header;
	/**
	 * Counts captured bytes during the loop, then is halved into a count of 16-bit samples that
	 * the header and the rate use.
	 */
	private int amostras;
	/**
	 * Samples per second, measured from the capture's wall-clock length rather than taken from a
	 * fixed device rate.
	 */
	private int real_rate;
	/**
	 * Volatile because another thread can end the loop through setFimCaptura; the loop also sets
	 * it on silence, and nothing here resets it to false.
	 */
	private volatile boolean fimCaptura=false;
	private String nomeArquivo="";
	/**
	 * The bare name as given, kept because nomeArquivo is replaced by the full temp path; criaMP3
	 * names the final files with it.
	 */
	private String nomeCriado="";
	private Thread conversao=null;
	/**
	 * Appended to the MP3 name only; it is read when the conversion thread reaches criaMP3.
	 */
	private String duracao="";
	final Logger logger = Logger.getLogger( IcBoxAudio.class );
	/**
	 * When this is set and its Tipo is "E", the files go to Entrada; otherwise they go to Saida.
	 */
	private clsAvisoOnline evento=null;

	public void setEvento(clsAvisoOnline evento) {
		this.evento = evento;
	}

	private void Debug(String msg){
	    System.out.println(msg);
	  }	  


	public void setDuracao(String arg){
		duracao=arg;
	}
	
	/**
	 * Must be a bare file name before each capture, since geraArquivoCaptura prefixes it with the
	 * working path and the temp folder.
	 */
	public void setNomeArquivo(String nomeArquivo) {
		this.nomeArquivo = nomeArquivo;
	}

	public void setFimCaptura(boolean fimCaptura) {
		this.fimCaptura = fimCaptura;
	}

	private IcBox icboxSerial=null;
	private frmPrincipal principal=null;
	
	/**
	 * The device handle is read once here; if it is null, threadCaptura does nothing, not even
	 * release the recording lock.
	 */
	public IcBoxAudio(frmPrincipal principal){
		this.icboxSerial = principal.getIcboxSerial();
		this.principal = principal;
	}

	/**
	 * Blocks its caller for the whole capture; exceptions are only logged, and one thrown before
	 * the end leaves the lock and icon unchanged.
	 */
	public void threadCaptura(){
		try{
			/**
			 * verificar telefone se esta no gancho
			 * caso esteja avisar o usuario e sair
			 * enviar comando de inicio de captura para o usb
			 * e gravar o audio capturado em arquivo
			 */
			if(icboxSerial!=null){
				boolean gancho = icboxSerial.getOnHook();
				if(!gancho){
					icboxSerial.setAudioCaptureOn();
					Thread.sleep(100); //aguarda settar a escuta de audio
					geraArquivoCaptura();
				}else{
					JOptionPane.showMessageDialog(null,"Não é possível iniciar a gravação com o telefone no gancho.","ObteRel",JOptionPane.INFORMATION_MESSAGE,null);
				}
				// Runs after the capture loop ends or after the on-hook message; the WAV and MP3
				// conversion may still be running in its own thread.
				principal.setGravacaLock(false);
				principal.getAudioIcon().setIcon(AudioIcon.HABILITADO);
			}
		}catch(Exception e){
			logger.error("threadCaptura",e);
		}
	}
	
	private void geraArquivoCaptura(){
		long tempo1=0;
		long tempo2=0;
		// Silence limit in ms: a run of empty reads longer than this ends the capture.
		long delta=400;
		int iteracao=0;
		int efetivo=0;
		long inicio=0;
		long fim=0;
		byte[] buffer=null;
		ManipulaArquivo arquivoCaptura = new ManipulaArquivo();
		try{
			nomeCriado=nomeArquivo;
			nomeArquivo=arquivoCaptura.getWorkingPath()+File.separator+"temp"+File.separator+nomeArquivo;
			/**
			 * Le o buffer ate que fique vazio por mais de 400 ms
			 * ou ate que a captura seja encerrada
			 */
			arquivoCaptura.setNomeArquivo(nomeArquivo+".raw");
			arquivoCaptura.criaArquivoGravacao();
			amostras = 0;
			// Taken before the 500 ms wait, so that wait counts in the duration used for the rate.
			inicio=System.currentTimeMillis();
			Thread.sleep(500);
			while(!fimCaptura){
				buffer=icboxSerial.getBufferAudio();
				int size = buffer.length;
				if(size==0){
					Debug("buffer vazio :"+System.currentTimeMillis());
					// The first empty read marks the start of a silence, and later empty reads
					// measure from it; any non-empty read clears both marks. Example: empty reads
					// at 1000 ms and again at 1405 ms give 405 > 400, so the capture stops.
					if(tempo1==0){
						tempo1 = System.currentTimeMillis();
					}else{
						tempo2 = System.currentTimeMillis();
						if((tempo2-tempo1)>delta){
							fimCaptura = true;
							logger.info("Intervalo de "+(tempo2-tempo1)+"msecs detectado, fim da captura.");
						}
					}
				}else{
					tempo2 = 0;
					tempo1 = 0;
				}
				iteracao=0;
				efetivo=0;
				// Each byte goes to the file one at a time; amostras counts bytes here, not
				// samples.
				if(size > 0){
					for(int f=0;f<size;f++){
						efetivo++;
						arquivoCaptura.append(buffer[f]);
						amostras++;
					}
				}
				Thread.sleep(5);
			}
			fim=System.currentTimeMillis();
			// The duration is in whole seconds. A capture under 1 s gives 0 and returns early; its
			// .raw file is closed and never converted.
			int tempo = (int) ((fim - inicio) / 1000);
			if(tempo == 0){
				arquivoCaptura.fechaArquivoGravacao("");
				return;
			}
			// Two bytes per sample, then samples over whole seconds. Example: 160000 bytes in 10 s
			// give 80000 samples and a rate of 8000.
			amostras/=2;
			real_rate = amostras / tempo; //definir taxa em real time
			// Closes the file and renames .raw to .snd, the name that converteWave opens.
			arquivoCaptura.fechaArquivoGravacao(nomeArquivo+".snd");
			// The conversion runs in its own thread and reads nomeArquivo, amostras and real_rate
			// when it runs, so a new capture on this object before it ends would change them.
			conversao = new Thread(){
				@Override
				public void run(){
					converteWave(nomeArquivo);
				}
			};
			conversao.start();
			Debug("=========Fim gravação========= ");
		}catch(Exception ex){
			ex.printStackTrace();
			logger.error("geraArquivoCaptura",ex);
		}
	}

	// Cabecalho RIFF/WAVE de 44 bytes: PCM, mono, 16 bits por amostra
	 private void make_header_16bits()
	   {
		 // x is the RIFF size (the data plus the 36 header bytes after the size field) and y is
		 // the data size; both are stored low byte first. Example: 80000 samples give y 160000 and
		 // x 160036.
		 int x = amostras*2 + 36;
		 int y = amostras*2;
		 
		header = new int[44];
		header[ 0] = 'R';
		header[ 1] = 'I';
		header[ 2] = 'F';
		header[ 3] = 'F'; 
		header[ 7] = (x >> 24) & 0xff;
		header[ 6] = (x >> 16) & 0xff;
		header[ 5] = (x >>  8) & 0xff;
		header[ 4] = (x >>  0) & 0xff;
		header[ 8] = 'W';
		header[ 9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		header[12] = 'f';
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';
		header[16] = 16; 
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		int format = 1;
		header[20] = format;
		header[21] = 0; 
		int c = 1;
		header[22] = c; 		//num_channels
		header[23] = 0;
		header[24] = (real_rate >> 0) & 0xff;
		header[25] = (real_rate >> 8) & 0xff;
		header[26] = (real_rate >> 16) & 0xff;
		header[27] = (real_rate >> 24) & 0xff;
		// The byte rate is real_rate times 2, the bytes in one mono 16-bit sample, which is also
		// the block align stored next.
		header[28] = (real_rate*2 >> 0) & 0xff;
		header[29] = (real_rate*2 >> 8) & 0xff;
		header[30] = (real_rate*2 >> 16) & 0xff;
		header[31] = (real_rate*2 >> 24) & 0xff;
		header[32] = 2;
		header[33] = 0;
		header[34] = 16;
		header[35] = 0;
		
		header[36] = 'd';
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a'; 
		
		header[43] = (y >> 24) & 0xff;
		header[42] = (y >> 16) & 0xff;
		header[41] = (y >>  8) & 0xff;
		header[40] = (y >>  0) & 0xff;
	   }
	 
	 
	// Cabecalho RIFF/WAVE de 44 bytes: PCM, mono, 8 bits por amostra
	   private void make_header_8bits()
	   {
		   try{
		 // With one byte per sample, the data size equals amostras and the byte rate equals the
		 // sample rate.
		 int x = amostras + 36;
		 int y = amostras;
		
		header = new int[44];
		header[ 0] = 'R';
		header[ 1] = 'I';
		header[ 2] = 'F';
		header[ 3] = 'F'; 
		header[ 7] = (x >> 24) & 0xff;
		header[ 6] = (x >> 16) & 0xff;
		header[ 5] = (x >>  8) & 0xff;
		header[ 4] = (x >>  0) & 0xff;
		header[ 8] = 'W';
		header[ 9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		header[12] = 'f';
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';
		header[16] = 16; 
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		int format = 1;
		header[20] = format;
		header[21] = 0; 
		int c = 1;
		header[22] = c; 		//num_channels
		header[23] = 0;
		// Only the low 16 bits of real_rate are stored here, so this header holds rates up to
		// 65535.
		header[24] = (real_rate >> 0) & 0xff;
		header[25] = (real_rate >> 8) & 0xff;
		header[26] = 0;
		header[27] = 0;
		header[28] = (real_rate >> 0) & 0xff;
		header[29] = (real_rate >> 8) & 0xff;
		header[30] = 0;
		header[31] = 0;
		header[32] = 1;
		header[33] = 0;
		header[34] = 8;
		header[35] = 0;
		header[36] = 'd';
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a'; 
		
		header[43] = (y >> 24) & 0xff;
		header[42] = (y >> 16) & 0xff;
		header[41] = (y >>  8) & 0xff;
		header[40] = (y >>  0) & 0xff;
		   }catch(Exception e){
			   logger.error("make_header",e);
		   }
	   }
	 
	private void converteWave(String nomeraw) {
		boolean eof = false;
		int count=0;
		try(InputStream entrada = new BufferedInputStream(new FileInputStream(nomeraw+".snd"));
			OutputStream saida = new BufferedOutputStream(new FileOutputStream(nomeraw+".wav"))){
			
			// Uses amostras and real_rate as geraArquivoCaptura left them.
			make_header_16bits();
			for(int f=0;f<header.length;f++){
				saida.write(header[f]);
			}
			// inverte a ordem dos bytes de cada amostra
			while (!eof){
				// Bytes are read in pairs and written swapped, so 0x12 0x34 becomes 0x34 0x12; an
				// odd final byte is dropped.
				int input = entrada.read();
				int input2 = entrada.read();
				if (input==-1 || input2==-1){
					eof=true;
				}else{
					saida.write(input2);
					saida.write(input);
				}
			}
			// Closed here, before the delete and before the move in criaMP3, so the .wav is
			// complete on disk.
			entrada.close();
			saida.close();
			File deletar = new File(nomeraw+".snd");
			deletar.delete();
			criaMP3(nomeraw);
		}catch(Exception e){
			e.printStackTrace();
			logger.error("converteWave",e);
		}	
		
		
	}
	
	/**
	 * Returns a new array of the same length with tratado applied to each byte; the input array is
	 * left unchanged.
	 */
	private byte[] trata(byte [] input){
		int size = input.length;
		byte [] out =  new byte[size];
		for(int f=0;f<size;f++){
			
			out[f] = tratado(input[f]);
		}
		return out;
	}
	
	/**
	 * Since a byte is at most 127, the first branch covers every value except 127. Example: 0
	 * becomes 127 + 27 = 154, stored as -102, and 127 becomes 0 + 27 = 27. Multiplying and
	 * dividing by 1 leave the value as is.
	 */
	private byte tratado(byte b){
		byte constante=(byte)127;
		byte correcao=(byte)27;
		byte ganho=10;
		byte retorno=(byte)0;
		if(b < 127){
			byte temp = (byte)((b+constante)&0xff);
			byte corrigido = (byte)((temp+correcao)&0xff);
			retorno = (byte)(corrigido*1);
		}else{
			byte temp = (byte)((b-constante)&0xff);
			byte corrigido = (byte)((temp+correcao)&0xff);
			retorno = (byte)(corrigido/1);
		}
		return retorno;
	}
	
	
	   /**
	    * Opens a capture line in the format read from the file and sets its master gain to 20 dB;
	    * audio-system and file errors are logged.
	    */
	   private void play( String nome )
	    {
	        try {
	            AudioInputStream stream = AudioSystem.getAudioInputStream(new File( nome ));
	             DataLine.Info info = new DataLine.Info( TargetDataLine.class, stream.getFormat());
	             if (!AudioSystem.isLineSupported(info)) {
	             }
	             TargetDataLine targetLine = (TargetDataLine)AudioSystem.getLine(info);
	             targetLine.open(stream.getFormat() );
	             FloatControl gainControl = (FloatControl) targetLine.getControl(FloatControl.Type.MASTER_GAIN);
	             gainControl.setValue(20.0f); 
	            
	            
	        } catch (LineUnavailableException ex) {
	            java.util.logging.Logger.getLogger(IcBoxAudio.class.getName()).log(Level.SEVERE, null, ex);
	        } catch (UnsupportedAudioFileException ex) {
	            java.util.logging.Logger.getLogger(IcBoxAudio.class.getName()).log(Level.SEVERE, null, ex);
	        } catch (IOException ex) {
	            java.util.logging.Logger.getLogger(IcBoxAudio.class.getName()).log(Level.SEVERE, null, ex);
	        }
	    }
	
	   private void criaMP3(String nomeraw){
		   Process proc = null;
		   String waveFile;
		   String mp3File;
		   try
		   {
			   String caminho ="";
			   // A null evento or a Tipo other than "E" selects Saida; a null Tipo throws, and the
			   // last handler catches it.
			   if(evento!=null && evento.Tipo.equals("E")){
				   caminho = principal.getConfig().getCaminhoGravacao()+File.separator+"Entrada";
			   }else{
				   caminho = principal.getConfig().getCaminhoGravacao()+File.separator+"Saida";
			   }
			   waveFile=caminho+File.separator+nomeCriado+".wav";
			   // Example: nomeCriado "abc" and duracao "_x" give abc.wav and abc_x.mp3 in the
			   // chosen folder.
			   mp3File=caminho+File.separator+nomeCriado+duracao+".mp3";
			   Path origem = Paths.get(nomeraw+".wav");
			   Path destino = Paths.get(waveFile);
			   // Replaces any .wav of the same name already in the folder.
			   Files.move(origem, destino,StandardCopyOption.REPLACE_EXISTING);
			   
			   // The encoder path is relative to the working directory. Each path is one argument,
			   // so spaces in folder names survive; the quoted line is only logged.
			   String parametro = ".\\lib\\lame\\lame.exe -h "+'\"'+waveFile+'\"' +" "+'\"'+mp3File+'\"';
			   Debug(parametro);
			   // The encoder's progress output is discarded, so a full pipe never blocks it.
			   proc = new ProcessBuilder(".\\lib\\lame\\lame.exe", "-h", waveFile, mp3File).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			   // Blocks the conversion thread until the encoder exits.
			   proc.waitFor();
		   }
		   catch(IOException ex) 
		   {
			   java.util.logging.Logger.getLogger(IcBoxAudio.class.getName()).log(Level.SEVERE, null, ex);
			   ex.printStackTrace();
		   }catch ( Exception e)
		   {
			   e.printStackTrace();
		   }

	   }
	   
}
