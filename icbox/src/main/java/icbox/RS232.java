/*
 * Wraps one RXTX serial port. AbrirPorta finds the named port, opens it at baudrate 8N1 with no
 * flow control, and registers this object to receive data and CTS events. serialEvent appends
 * incoming bytes to buffer. Envia writes commands, and getBufferByte or getBufferAudio drain the
 * buffer. close releases the streams, the reader thread and the port in that order. bConectado and
 * bFalha carry link state: IcBox reads the first through isConnected, and IcBoxCommand.run polls
 * the second. setPorta must be called before AbrirPorta unless the default port name is wanted.
 */
package icbox;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.Vector;

/**
 * Incoming bytes are collected in buffer by serialEvent. serialRXLock and serialTXLock are volatile
 * flags that let the send and read paths wait for each other.
 */
public class  RS232 implements Runnable,SerialPortEventListener {

	/**
	 * Read only by AbrirPorta, so a change takes effect at the next open.
	 */
	public int baudrate = 115200;
	
	private int timeout =  100; 
	private CommPortIdentifier cp;
	private SerialPort serial;
	private OutputStream saida;
	private InputStream entrada;
	private String porta = "COM1"; 
	/**
	 * Runs run, which only sleeps briefly; close interrupts it.
	 */
	private Thread threadLeitura;
	private volatile boolean serialRXLock=false,serialTXLock=false;
  /**
   * True only after a fully successful AbrirPorta. It is cleared by close, at the start of
   * AbrirPorta and by a CTS event.
   */
  private boolean bConectado;
	/**
	 * Set by a CTS event and cleared by incoming data or a successful AbrirPorta.
	 */
	public boolean bFalha = false;
  /**
   * Replaced rather than cleared, and always holds an array, possibly of length 0.
   */
  protected byte[] buffer=new byte[0];


 protected String getPorta(){
   return this.porta;
 }

 public void setPorta(String porta){
   this.porta = porta;
 }

 protected synchronized void clearBuffer(){
	 buffer = new byte[0];
 }

 /**
  * The flag drops first so that isConnected reports the link down at once. Each resource is
  * null-checked and then nulled, so a repeated call only logs.
  */
 protected void close(){
	  try{
      bConectado = false;
      if(entrada!=null){
        entrada.close();
        entrada=null;
      }
      if(saida!=null){
        saida.close();
        saida=null;
      }

      if(threadLeitura!=null){
        threadLeitura.interrupt();
        threadLeitura=null;
      }

      if(serial!=null){
        serial.close();
        serial=null;
      }

      System.out.println("porta "+porta+" fechada");
   }catch(IOException ioe){
    ioe.printStackTrace();
  }
	
 }

 protected byte[] getBufferByte(int tamanho){
	 // Default wait of 500 ms.
	 return getBufferByte(tamanho,500);
 }
 
 /**
  * Waits up to tOut for a send in progress, then polls every 10 ms for up to tOut more. Each pass
  * drains the whole shared buffer, under the lock serialEvent appends with, onto the bytes drained
  * before, so a reply that arrives in pieces is read whole. A reply is accepted only when the
  * drained bytes are more than 2 and end in CR LF.
  */
 protected byte[] getBufferByte(int tamanho,int tOut){
   long initTime = System.currentTimeMillis();
   boolean timeOut = false;
   byte temp[] = new byte[0];
   
   // Spins without sleeping and logs on every pass until the send ends or tOut passes.
   while(serialTXLock && timeOut == false){
     System.out.println("lock do tx no getbufferserial");
     timeOut = (System.currentTimeMillis() - initTime)>tOut;
   }
   initTime = System.currentTimeMillis();
   timeOut = false;
   while(timeOut == false ){
	   synchronized(this){
		   byte aux[] = new byte [temp.length + buffer.length];
		   System.arraycopy(temp, 0, aux, 0, temp.length);
		   System.arraycopy(buffer, 0, aux, temp.length, buffer.length);
		   temp = aux;
		   buffer = new byte [0];
	   }
	   int buffer_size = temp.length;
     if(buffer_size>2){
       // With tamanho 3 and a drained "xxF\r\n" of 5 bytes, the last 3 bytes "F\r\n" are returned.
       // With tamanho 5 and a drained "7\r\n", all 3 bytes are returned.
       if(temp[buffer_size-2]==13 && temp[buffer_size-1]==10){
    	   if(buffer_size>=tamanho){
    		   byte retorno[] = new byte[tamanho];
    		   System.arraycopy(temp, buffer_size-tamanho, retorno, 0,tamanho);
    		   return retorno;
    	   }else{
    		   byte retorno[] = new byte[buffer_size];
    		   System.arraycopy(temp, 0, retorno, 0,buffer_size);
    		   return retorno;
    	   }
       }
     }//fim length >2
     // The check comes before the sleep, so the last poll happens roughly tOut plus 10 ms after
     // start.
     timeOut = (System.currentTimeMillis() - initTime)>tOut;
     delay_ms(10);
   }
  // On timeout, returns everything drained, which may be an empty array.
  return temp; 
 }
 
 /**
  * Spins while serialEvent is mid-read, then drains the whole buffer. A drain of one or two bytes
  * returns an empty array, and those bytes are not put back.
  */
 protected synchronized byte[] getBufferAudio(){
	   byte temp[] = null;
	   try{
		   while(serialRXLock);
		   int buffer_size = buffer.length;
		   temp = new byte [buffer_size];
		   System.arraycopy(buffer, 0, temp, 0, buffer_size);
		   buffer = new byte [0];
	     if(temp.length>2){
	       
	      	   return temp;
	      	   
	     }
	   }catch(Exception e){
		   e.printStackTrace();
	   }
	  return new byte[0]; 
 }

 /**
  * Lists only serial-type port names. If the enumeration throws, the list holds the exception's
  * text instead.
  */
 protected Vector getPortList(){
  Vector portas = new Vector();

  try{
  Enumeration listaDePortas = CommPortIdentifier.getPortIdentifiers();

  while (listaDePortas.hasMoreElements()) {

      CommPortIdentifier ips = (CommPortIdentifier) listaDePortas.nextElement();
      if (ips.getPortType() == CommPortIdentifier.PORT_SERIAL) {
         portas.addElement(ips.getName());
      }

  }   
  }catch(Exception e){
    portas.addElement(e.toString());
   }  
   return portas;
 }
 /**
  * Synchronized with the methods that drain or clear buffer, so no appended byte is lost between
  * their copy and their reset.
  */
 public synchronized void serialEvent(SerialPortEvent ev){
  byte readBuffer[];

  switch(ev.getEventType()){

  case SerialPortEvent.OE:
   System.out.println("OE");
   break;
  case SerialPortEvent.FE:
   System.out.println("FE");
   break;
  case SerialPortEvent.PE:
   System.out.println("RE");
   break;
  case SerialPortEvent.BI:
   System.out.println("BI");
   break;
  case SerialPortEvent.CD:
   System.out.println("CD");
   break;
  case SerialPortEvent.CTS:
   System.out.println("CTS");
   // A CTS change marks the link down and failed; VerificaSerial and the watchdog both reopen on
   // it.
   bFalha = true;
   bConectado = false;
   break;
  case SerialPortEvent.DSR:
   System.out.println("DSR");
   break;
  case SerialPortEvent.RI:
   System.out.println("RI");
   break;
  case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
   System.out.println("OUTPUT BUFFER EMPTY");
   break;
  case SerialPortEvent.DATA_AVAILABLE:
	   try{
       
			bFalha = false;

		   // Raised while reading, so Envia waits up to 1 s and getBufferAudio spins until the
		   // finally block lowers it.
		   serialRXLock = true;
		   readBuffer = new byte[entrada.available()];
		   entrada.read(readBuffer);
		   // If buffer holds 2 bytes and 3 arrive, a 5-byte array of old then new bytes replaces
		   // it.
		   if (buffer.length > 0){
		     
			   
		 		 int total = readBuffer.length;
		         total += buffer.length;
		         byte aux[] = new byte[total];
		         System.arraycopy(buffer, 0, aux, 0, buffer.length);
		         System.arraycopy(readBuffer, 0, aux, buffer.length, readBuffer.length);
		         buffer = new byte [total];
		         System.arraycopy(aux, 0, buffer, 0, total);
			   
			   
		   }else{
			   buffer = new byte[readBuffer.length];
			   System.arraycopy(readBuffer, 0, buffer, 0, readBuffer.length);
		   }
		   
		
	   }
	   catch(IOException ioe){
	    ioe.printStackTrace();
	   }
	   finally{
	    serialRXLock = false;
	   }
   break;
  }
 }
 protected boolean Conectado(){
   return bConectado;
 }
 /**
  * Exact, case-sensitive match against the names from getPortList.
  */
 public boolean ExistePorta(String porta){
  Vector lista = this.getPortList();
  String temp = "";
  for(Enumeration portas = lista.elements();portas.hasMoreElements();){
    temp = (String)portas.nextElement();
    if(temp.equals(porta)){
      return true;
    }
   }
     return false;
 }
 /**
  * Each failed step returns false without throwing. Because bConectado is cleared first, any
  * failure leaves the link reported down.
  */
 public boolean AbrirPorta(){
  CommPortIdentifier portIdentifier=null;
  boolean retorno = false;
  bConectado = false;
try{

  System.out.println("nome: "+porta+":");
  if(ExistePorta(porta)==false){
    System.out.println("IcBox não conectado!");
    return false;
  }

  portIdentifier = CommPortIdentifier.getPortIdentifier(porta);


} catch(NoSuchPortException ex){
   ex.printStackTrace();
   return false;
}
  // Owned means held by another program or by an earlier open in this process.
  if(portIdentifier.isCurrentlyOwned()){
    System.out.println("Erro: Porta já está em uso ou com lock ");
    return false;
  }

  CommPort commPort=null;
try{
   // The owner name is this class's name, and the open waits up to 500 ms.
   commPort = portIdentifier.open(this.getClass().getName(),500);
   System.out.println("comPort"+this.getClass().getName());
}catch(PortInUseException ex){
   ex.printStackTrace();
   return false;
}
    // A port that is not serial leaves retorno false.
    if(commPort instanceof SerialPort) {
        serial = (SerialPort) commPort;
       try{
    	 serial.setSerialPortParams(baudrate, SerialPort.DATABITS_8 , SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);            

      serial.setFlowControlMode(SerialPort.FLOWCONTROL_NONE); 
       
    }
       catch(UnsupportedCommOperationException ex){
    	   ex.printStackTrace();
         Mensagem("Erro ao abrir porta serial " + porta + " !\nDescription: "+ ex);
        return false;
       }
    try{

    entrada = serial.getInputStream();
    saida = serial.getOutputStream();

    try{
      serial.addEventListener(this);

      retorno=true;
    }
    catch(TooManyListenersException ex){
    	 ex.printStackTrace();
      return false;
    }
    // Only data and CTS notifications are requested.
    serial.notifyOnDataAvailable(true);
    serial.notifyOnCTS(true);
    
    threadLeitura = new Thread(this);
    threadLeitura.setPriority(Thread.MAX_PRIORITY);
    threadLeitura.start();

    // The flags change only after the streams, listener and thread are ready.
    bConectado = true;
    bFalha = false;
    retorno = true;
   }catch(IOException ex){
	 ex.printStackTrace();
    Mensagem("Erro ao abrir porta serial " + porta+" !\nDescription: "+ ex);
    return false;
   }  


    }
  return retorno;
 }

 protected void Mensagem(String msg) {
  System.out.println(msg);
}

 protected void limpaBuffer(){
	 limpaBufferEntrada();
	 limpaBufferSaida();
 }
 protected synchronized void limpaBufferEntrada() {
	 buffer = new byte[0];
}

 /**
  * Exceptions, including a null saida after close, are ignored.
  */
 protected void limpaBufferSaida(){
	 try{
		 saida.flush();
	 }catch (Exception e) {
	}
 }

 protected void delay_ms(int tempo){
   try{
    Thread.sleep(tempo);
   }
   catch(Exception e){
    
   }
 }
 protected void delay_s(int tempo){
   try{
    // The argument is in seconds, multiplied by 1000 for sleep.
    Thread.sleep(tempo*1000);
   }
   catch(Exception e){

   }  
 }


 /**
  * Waits in 50 ms steps for up to 1 s while a read is in progress, then sends anyway. The text is
  * encoded with the platform default charset.
  */
 public boolean Envia(String valor) {
		long initTime = System.currentTimeMillis();
		boolean timeOut =false;
		while(serialRXLock && timeOut == false){
			delay_ms(50);
			timeOut = (System.currentTimeMillis() - initTime) > 1000;
			
		}
		
		if(timeOut){
			System.out.println("TimOut ao enviar pela serial");
		}
		
		if(serialRXLock){
			System.out.println("Com rxlock");
		}
		
		return Envia(valor.getBytes());
	}
 public boolean Envia(byte[] valor){
    try{
       // Raised during the write so that getBufferByte waits. Any exception, such as a null saida
       // after close, gives false, and the finally block always lowers the flag.
       serialTXLock = true;
       saida.write( valor,0,valor.length);
       return true;
    }
    catch (Exception e)
    {
   	 e.printStackTrace();
      System.out.println("Erro ao enviar serial: "+ e.toString());
      return false;
    }
    finally{
      serialTXLock=false;
    }    
  }

 public boolean isConnected(){
	 return bConectado;
 }

 /**
  * Sleeps 5 ms and returns; an interrupt ends it sooner.
  */
 public void run(){
   
 try
   {
	 Thread.sleep(5);
	   
   }catch(Exception e){

 }
 }

}
