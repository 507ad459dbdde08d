/*
 * Decodes speech by sending it to a device on serial port COM6 and reading PCM back. The
 * constructor opens the port at 115200 baud, 8N1, and sets inited only if that succeeds. decode
 * cuts the input into 40-byte chunks; for each one, decode_80ms_chunk sends a 37-byte command and
 * returns 1280 reply bytes, which decode copies out. While the port is unopened, closed or not
 * ready, a chunk yields 1280 zero bytes.
 */
package cnt.forcom.mmedia.decoders;

import gnu.io.CommPort;
import gnu.io.PortInUseException;
import gnu.io.RXTXPort;
import gnu.io.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DPMRDecoder_impl implements Decoder{
    private OutputStream out;
    private InputStream in_s;
    private SerialPort serialPort=null;
    private boolean inited=false;
    /**
     * Command frame: the byte 'V' followed by 36 payload bytes.
     */
    private final byte[] encoded_array=new byte[37];
    /**
     * Reply buffer for one chunk. decode_80ms_chunk reuses and returns it, so its contents change
     * on the next call.
     */
    private final byte[] decoded_array=new byte[640*2];

    private void connect(CommPort commPort,int speed) throws Exception {
        if (commPort instanceof SerialPort) {
            serialPort = (SerialPort) commPort;
            serialPort.setSerialPortParams(speed, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);            
            out = serialPort.getOutputStream();            
            in_s = serialPort.getInputStream();
            serialPort.notifyOnDataAvailable(false);
            serialPort.setInputBufferSize(decoded_array.length);
            serialPort.disableReceiveFraming();
        }
    }    
    
    public DPMRDecoder_impl() {
        try {
            String device="COM6";
            connect(new RXTXPort(device),115200);
            inited=true;
        } catch (PortInUseException ex) {
            Logger.getLogger(DPMRDecoder_impl.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(DPMRDecoder_impl.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }    

    private byte[] decode_80ms_chunk(final byte[] in,final int in_off){

        // Only the first 36 bytes of each 40-byte chunk are sent; the last 4 are dropped.
        System.arraycopy(in, in_off, encoded_array, 1, 36);
        encoded_array[0]=(byte)'V';
        
        // Cleared first so that every early return or skipped read leaves silence.
        Arrays.fill(decoded_array, (byte)0);
        
        if(!inited)return decoded_array;
        try {
            out.write(encoded_array,0,37);
            out.flush();
            int Ready=in_s.available();
            // A reply is taken only when more than 1280 bytes are waiting; 1280 are read and 2
            // more are skipped.
            if(Ready>decoded_array.length){
                in_s.read(decoded_array,0,decoded_array.length);
                in_s.skip(2);
            }else{
                System.out.println("Speech not ready!");
            }
        } catch (IOException ex) {
            Logger.getLogger(DPMRDecoder_impl.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return decoded_array;
    }    
    
    @Override
    public byte[] decode(byte[] data, int off, int len) {
       // Example: off 0 and len 100 give 2 chunks and 2560 output bytes; the trailing 20 bytes are
       // ignored.
       int nof_80ms_chunks=(len-off)/40;
       byte[] out_array=new byte[nof_80ms_chunks*640*2];       
       for(int i=0;i<nof_80ms_chunks;i++){
           byte[] dec=decode_80ms_chunk(data, off+i*40);
           System.arraycopy(dec, 0, out_array, i*640*2, 640*2);
       }
       return out_array;
    }

    /**
     * Closes COM6, so that another decoder can open it; later chunks decode to silence.
     */
    @Override
    public void deInit() {
        if(serialPort==null)return;
        inited=false;
        serialPort.close();
        serialPort=null;
    }
}
