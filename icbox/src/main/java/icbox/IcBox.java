package icbox;

import java.util.Vector;

public class IcBox {

	private String COMPort = "";

	private RS232 serial = null;
	private String versionInfo = "";
	private IcBoxCommand icBoxCommand = null;
	
public IcBox(String COMPort) {
	
	if (! COMPort.equals("")) this.COMPort = COMPort;
	serial = new RS232();
	icBoxCommand = new IcBoxCommand(this);
	
}

public IcBox() {

	serial = new RS232();
	icBoxCommand = new IcBoxCommand(this);
	
}

public RS232 getSerial() {
	
	return serial;
	
}


/**
 * Reopens the port whenever the link is flagged down. Closing first releases any half-open
 * streams, listener thread and port before AbrirPorta claims the port again. It holds the same
 * lock as closeCOMPort and the watchdog's reopen, and a port it reopens gets a watchdog thread
 * again when none is running.
 */
private synchronized void VerificaSerial(){
	if( !getIsConnected()){
		serial.close();
		if (serial.AbrirPorta() && !icBoxCommand.isAlive()) {
			icBoxCommand = new IcBoxCommand(this);
			icBoxCommand.start();
		}
	}
}
public boolean openCOMPort(String COMPort) {
	
	boolean retorno = false;
	if (COMPort.equals("")) return false;
	
	this.COMPort = COMPort;
	serial.setPorta(COMPort);
	retorno = serial.AbrirPorta();
	
	if (retorno) {
		// se nao ocorreu erro de conexao a thread deve ser criada
		icBoxCommand = new IcBoxCommand(this);
		// The watchdog thread starts before the handshake so a CTS failure during it is already
		// being handled.
		icBoxCommand.start();
		retorno = icBoxCommand.displayIcboxInfo();
		if (retorno) System.out.println("Conectado!");
		this.setIsConnected(retorno);
	}

	return retorno;
	
}

/**
 * Also ends the watchdog thread; openCOMPort, or a command that reopens the port, starts a new one.
 */
public synchronized void closeCOMPort() {
	
	icBoxCommand.interrupt();
	serial.close();
	
}

protected void setIsConnected(boolean arg) {
	
	if (arg && !getIsConnected()) {
		
		serial.AbrirPorta();
		
	} else if (!arg && getIsConnected()) {
		
		closeCOMPort();
		
	}
	
}

public boolean getIsConnected() {
	
	return serial.isConnected();
	
}


public String getVersionInfo() {
	
	return versionInfo;
	
}


public void clearBuffer() {
	
	serial.clearBuffer();
	
}



public byte[] getBufferByte(int tamanho, int tOut) {
	
	return serial.getBufferByte(tamanho, tOut);
	
}

public byte[] getBufferAudio() {
	VerificaSerial();
	return serial.getBufferAudio();
}


public void delay_ms(int tempo) {
	
	try {
		
		Thread.sleep(tempo);
		
	} catch (Exception e) {
		
	}

}

protected void setVersionInfo(String arg) {
	
	versionInfo = arg;
	
}

public Vector getPortList() {
	
	if (serial != null) {
		
		return serial.getPortList();
		
	}
	
	return new Vector();
	
}

/**
 * Each command call first makes sure the port is open, then delegates to IcBoxCommand.
 */
public boolean getOnHook() {
	VerificaSerial();
	return icBoxCommand.getOnHook();
}

public boolean setAudioCaptureOn() {
	VerificaSerial();
	return icBoxCommand.setAudioCapture(1);	
}
public boolean setAudioCaptureOnHookOn() {
	VerificaSerial();
	return icBoxCommand.setAudioCapture(2);	
}
public boolean setAudioCaptureOff() {
	VerificaSerial();
	return icBoxCommand.setAudioCapture(0);	
}

public int getRXLevel(){
	VerificaSerial();
	return icBoxCommand.getRXLevel();
}

public boolean setRXLevel(int arg){
	VerificaSerial();
	return icBoxCommand.setRXLevel(arg);
}

public int getRXMode(){
	VerificaSerial();
	return icBoxCommand.getRX_Mode();
}
public boolean setRXMode(int arg){
	VerificaSerial();
	return icBoxCommand.setRXMode(arg);
}
public String getIdNumber(){
	VerificaSerial();
	return icBoxCommand.getIdNumber();
}
public boolean setIdNumber(String arg){
	VerificaSerial();
	return icBoxCommand.setIdNumber(arg);
}

public boolean checkConnectionStatus(){
	VerificaSerial();
	return icBoxCommand.displayIcboxInfo();
}

public boolean dialNumber(String numero){
	VerificaSerial();
	return icBoxCommand.dialNumber(numero);
	
}



}
