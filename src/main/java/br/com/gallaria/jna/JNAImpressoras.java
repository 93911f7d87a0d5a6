/*
 * Binds the printer functions of a native library through JNA, loaded once into a shared instance
 * when the interface is first initialized. Calls go straight to the library and return an int.
 */
package br.com.gallaria.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.File;

public interface JNAImpressoras extends Library {

	/**
	 * Success and error status values, 1 and 0, to compare the int results against.
	 */
	public static final int CIS_SUCESSO = 1;
	public static final int CIS_ERRO = 0;
	/**
	 * The DLL name is resolved against the process working directory; if the library cannot be
	 * loaded, JNA throws while the interface initializes and no binding is usable.
	 */
	public static final JNAImpressoras INSTANCEWINDOWS = Native.loadLibrary(new File("miniImpressorasCIS.dll").getAbsolutePath(), JNAImpressoras.class);
				
	int CIS_ConfiguraTaxaSerial(int nValBaudrate);
	int CIS_IniciaPorta(String porta);
	int CIS_FechaPorta();
	int CIS_ImprimeTexto(String dados);
	int CIS_ImprimeTextoTag(String dados);
	int CIS_FormataTX(String dados,int font, int estilo, int italico, int alinhamento, int tamanho);
	int CIS_AcionaGuilhotina(int param);
	int CIS_ComandoTX(String bufIn,int tamanho);
	int CIS_Le_Status();
	int CIS_Le_Status_Gaveta();
	int CIS_ConfiguraCodigoBarras(int Altura, int Largura, int Pos, int fonte, int Margem);
	int CIS_ImprimeCodigoBarrasCODABAR (String dados);
	int CIS_ImprimeCodigoBarrasCODE128 (String dados);
	int CIS_ImprimeCodigoBarrasCODE39 (String dados);
	int CIS_ImprimeCodigoBarrasCODE93 (String dados);
	int CIS_ImprimeCodigoBarrasEAN13 (String dados);
	int CIS_ImprimeCodigoBarrasEAN8 (String dados);
	int CIS_ImprimeCodigoBarrasITF (String dados);
	int CIS_ImprimeCodigoBarrasUPCA (String dados);
	int CIS_ImprimeCodigoBarrasUPCE (String dados);
	int CIS_ImprimeCodigoBarrasPDF417 (String dados);
	int CIS_ImprimeCodigoBarrasQRCODE (int TypeSize, int SafeLevel, int Version, int SizePoint, int Usemask, String strcode);
	int CIS_GerarQRCodeArquivo (String strcode, String imagem);
	int CIS_ImprimeBitmap (String imagem);
	int CIS_AcionaGaveta ();
	int CIS_ImprimirSAT(String xml, char cEsconderMensagens);
	int CIS_ImprimirSAT_Cancelamento(String xml, String chave, String assinaturaQRCode);
	int CIS_LinhasGuilhotina (String dados);
	int CIS_ConfigurarGuilhotina (int GuilhotinaAtiva, int delay);
	int CIS_StatusGuilhotina();
	int CIS_ModoGaveta(int Modo);
	int CIS_ImprimeSAT(String xml, String ImpressoraNome);
	int CIS_ImprimeSAT_Cancelamento(String xml, String ImpressoraNome, String assinaturaQRCode);
	
}
