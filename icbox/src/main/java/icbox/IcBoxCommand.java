/*
 * Turns each device query or setting into a short ASCII command that starts with "@C" and ends in
 * CR LF, sends it through the RS232 object owned by the IcBox, and reads the reply with
 * getBufferByte. Setters count a reply as accepted when its first byte is 'F', and getters read
 * the first reply byte as a digit. The command methods run on the caller's thread, while run is a
 * separate watchdog that reopens the port whenever the failure flag is raised. Both paths share
 * one serial object and its receive buffer.
 */
package icbox;

public class IcBoxCommand extends Thread {
	
	private IcBox icBox = null;
	private RS232 serial = null;
	
	/**
	 * Upper bound on send-and-read rounds in displayIcboxInfo and getOnHook.
	 */
	protected static final int TENTATIVAS = 3;
	
	protected IcBoxCommand(IcBox icBox) {
		
		this.icBox = icBox;
		// Taken from the IcBox so that commands, the watchdog and IcBox all act on the same port
		// and buffer.
		serial = this.icBox.getSerial();
		
	}
	
	protected void teste(){
		serial.getPortList();
	}

	protected boolean displayIcboxInfo() {
		
		String retorno = "";
		boolean bolRetorno = false;
		int cont = 0;
		
		do {
			
			cont++;
			if (serial.Envia("@CX\r\n")) {
				byte ret[];
				
				// The first round waits 1000 ms and later rounds wait the 500 ms default; a round
				// whose send fails reads nothing and keeps the previous reply.
				if (cont == 1)
					ret = serial.getBufferByte(3, 1000);
				else
					ret = serial.getBufferByte(3);
					
				retorno = new String(ret);                
				System.out.println("tentativa :" + cont);
			}

		} while ((retorno.equals("F\r\n") == false) && (cont < TENTATIVAS));
		
		bolRetorno = (retorno.equals("F\r\n"));
		
		if (bolRetorno) {
			
			serial.Envia("@CV\r\n");
			// Takes the last 9 bytes of a CR LF terminated reply, or the whole reply if it is
			// shorter.
			byte[] ret = serial.getBufferByte(9);
                        
			icBox.setVersionInfo(new String(ret));
			System.out.println("Firmware IxBox versao: " + new String(ret));
			
		}
		
		return bolRetorno;

		}//end display icbox info
	
	
	
	/**
	 * Retries while the reply is under 2 characters, so an empty or one-byte read costs another
	 * round. Only an exact "0\r\n" gives true, and a timeout gives false.
	 */
	protected boolean getOnHook() {

		String retorno = "";
		int cont = 0;
		boolean ret_serial = false;
		
		do {
			
			if (serial.Envia("@CG?\r\n")) {
			
				byte[] ret = serial.getBufferByte(3);
				retorno = new String(ret);
			
			}
			cont++;

		} while ((retorno.length() < 2) && (cont < TENTATIVAS));
		
		if (retorno.equals("0\r\n")) {
		
			ret_serial = true;
		
		} else {
		
			ret_serial = false;
		
		}
		
		return ret_serial;
		
	}
	/**
	 * A reply "3\r\n" gives 3. A first byte at or below '0', an empty reply or a failed send all
	 * give 0.
	 */
	protected int getRXLevel() {
		
		int retorno = 0;
		byte ret_value = 0;
		try{
			if (serial.Envia("@CN?\r\n")) {
				
				byte[] ret = serial.getBufferByte(3);
				if(ret.length > 1){
					ret_value = ret[0];
				}
				if (ret_value> '0')
					retorno = ret_value-'0';
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		
		System.out.println("rx level from icbox: "+ retorno);
		return retorno;
	}

	protected boolean setRXLevel(int valor) {
		
		boolean retorno = false;
		byte ret_value = 0;
		try{
			if (serial.Envia("@CN"+valor+"\r\n")) {
				
				byte[] ret = serial.getBufferByte(3,800);
				if(ret.length > 1){
					ret_value = ret[0];
				}
				retorno = (ret_value=='F');
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		
		if(!retorno){
			System.out.println("erro ao setar rx level  no icbox: "+ valor);
		}else{
			System.out.println("rx level setado no icbox: "+valor);
		}
		return retorno;
	}
	
	protected int getRX_Mode() {
		
		int retorno = 0;
		byte ret_value = 0;
		try{
			if (serial.Envia("@CM?\r\n")) {
				
				byte[] ret = serial.getBufferByte(3);
				if(ret.length > 1){
					ret_value = ret[0];
				}
				if (ret_value> '0')
					retorno = ret_value-'0';
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		
		System.out.println("rx mode from icbox (1=auto, 2=DTMF, 3= FSK): "+ retorno);
		return retorno;
	}

	protected boolean setRXMode(int valor) {
		
		boolean retorno = false;
		byte ret_value = 0;
		try{
			if (serial.Envia("@CM"+valor+"\r\n")) {
				
				byte[] ret = serial.getBufferByte(3,800);
				if(ret.length > 1){
					ret_value = ret[0];
				}
				retorno = (ret_value=='F');
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		
		if(!retorno){
			System.out.println("erro ao setar rx mode  no icbox: "+ valor);
		}else{
			System.out.println("rx mode setado no icbox: "+valor);
		}
		return retorno;
	}
	
	
	/**
	 * Needs more than 3 reply bytes and joins the first three as digits, so "123\r\n" gives
	 * "1"+"2"+"3" = "123". Otherwise it returns "".
	 */
	protected String getIdNumber() {
		
		String retValue = "";
		try{
			
			if (serial.Envia("@CS?\r\n")) {
				byte[] buff = serial.getBufferByte(5);
				if ((buff.length > 3)){
					retValue = Integer.toString(buff[0]-'0')+Integer.toString(buff[1]-'0')+Integer.toString(buff[2]-'0');
				}
			}
		}catch(Exception err){
			err.printStackTrace();
		}
		System.out.println("id  icbox: "+retValue);
		return retValue;
	}
	
	protected boolean setIdNumber(String valor) {
		
		boolean retorno = false;
		byte ret_value = 0;
		try{
			// The string is sent exactly as given, after the "@CS" prefix.
			if (serial.Envia("@CS"+valor+"\r\n")) {
				
				byte[] ret = serial.getBufferByte(3,800);
				if(ret.length > 1){
					ret_value = ret[0];
				}
				retorno = (ret_value=='F');
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		
		if(!retorno){
			System.out.println("erro ao setar o numero ID  no icbox: "+ valor);
		}else{
			System.out.println("numero ID setado no icbox: "+valor);
		}
		return retorno;
	}
	
	protected boolean dialNumber(String numero){
		
		boolean retorno = false;
		try{
			if (serial.Envia("@CI"+numero+"\r\n")) {
				byte[] ret = serial.getBufferByte(3);
				// Needs the whole reply to equal "F\r\n", whereas the setters check only its first
				// byte.
				retorno = (new String(ret)).equals("F\r\n");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if (retorno){
			System.out.println("discou "+retorno+":");
		}
	 
	  return retorno;
	}
	
	protected boolean setAudioCapture(int i){
		boolean retorno = false;
		byte ret_value = 0;
		// 0=desliga, 1 = somente ligado, 2=ligado no hook
		try{
			// i is sent as decimal text; IcBox passes 0, 1 or 2.
			if (serial.Envia("@CC"+i+"\r\n")) {
				byte[] ret = serial.getBufferByte(3, 800);
				if(ret.length > 1){
					ret_value = ret[0];
				}
				retorno = (ret_value=='F');
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
	  return retorno;
	}

	@Override
	public void run() {
		
		try { 
			
			// isAlive() is always true from inside run, so this loop runs until an exception, such
			// as the interrupt of IcBox.closeCOMPort during sleep, ends it.
			while(this.isAlive()) {
				
				Thread.sleep(5);
				
				// bFalha is set by a CTS event and cleared by AbrirPorta or incoming data. The reopen
				// holds the IcBox lock, as VerificaSerial and closeCOMPort do, so no other thread
				// closes or reopens the port meanwhile.
				synchronized (icBox) {
					if (serial.bFalha) {
						
						serial.close();
						// AbrirPorta clears bFalha only when it succeeds, so after a failed reopen
						// the next pass, 5 ms later, tries again.
						Thread.sleep(1);
						serial.AbrirPorta();
						
					}
				}
				
		    }//fim while
			 
		 }
		 catch(Exception e) {
			 
		 }
		
	}
	
}
