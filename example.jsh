// The cnt.forcom library in a few lines: a tone through the Speex codec, played through the local
// speaker (the sound-card stand-in writes it to stub-audio-out.raw), and a folder served over HTTP
// on 127.0.0.1 with a user and password. Run it as the README says.
import cnt.forcom.mmedia.*;
import cnt.forcom.mmedia.encoders.Encoder;
import cnt.forcom.mmedia.decoders.Decoder;
import cnt.forcom.networking.http.RequestHttpHandler;
import com.sun.net.httpserver.HttpServer;

VocoderFactory f = new VocoderFactoryProff();
System.out.println("codecs: " + f.getAvailebleCodecs());
byte[] pcm = new byte[50 * 320];
for (int i = 0; i < pcm.length / 2; i++) { int s = (int) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)); pcm[2 * i] = (byte) s; pcm[2 * i + 1] = (byte) (s >> 8); }
Encoder enc = f.newEncoder(f.getCodecId("Speex"));
Decoder dec = f.newDecoder(f.getCodecId("Speex"));
byte[] frames = enc.encode(pcm, 0, pcm.length);
byte[] back = dec.decode(frames, 0, frames.length);
System.out.println("Speex: " + pcm.length + " PCM bytes -> " + frames.length + " coded -> " + back.length + " PCM bytes");

VoiceSink sink = MultiMediaSystem.getVoiceSinkFactory().getSink("auto");
sink.write(back, 0, back.length);
sink.close();
((Thread) sink).join();
System.out.println("played into stub-audio-out.raw: " + new java.io.File("stub-audio-out.raw").length() + " bytes");

java.nio.file.Path www = java.nio.file.Files.createTempDirectory("www");
java.nio.file.Files.writeString(www.resolve("index.html"), "<p>hello</p>");
HttpServer server = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
server.createContext("/", new RequestHttpHandler(www.toString()) {
    protected boolean isValidFilename(String name, java.io.File file) { return file.isFile(); }
    protected String getUsernamePassword() { return "user:secret"; }
});
server.start();
var c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + server.getAddress().getPort() + "/index.html").openConnection();
c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("user:secret".getBytes()));
System.out.println("HTTP " + c.getResponseCode() + " " + c.getContentType() + ": " + new String(c.getInputStream().readAllBytes()));
server.stop(0);
/exit
