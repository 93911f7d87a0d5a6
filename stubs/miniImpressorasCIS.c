/*
 * Small working replacement for the printer maker's native library miniImpressorasCIS.dll, which
 * can't be had here. It holds only the functions that TelaTesteController calls, drives the
 * printer over a serial port with POSIX termios and sends the same ESC/POS bytes as the
 * controller's direct route. Built as a shared object under the library's own file name:
 *   gcc -shared -fPIC -o miniImpressorasCIS.dll stubs/miniImpressorasCIS.c -lqrencode
 * Every call returns CIS_SUCESSO (1) or CIS_ERRO (0); those that use the port give CIS_ERRO while
 * no port is open.
 */
#include <fcntl.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <termios.h>
#include <unistd.h>
#include <qrencode.h>

#define CIS_SUCESSO 1
#define CIS_ERRO 0

static int porta = -1;
static speed_t velocidade = B9600;
static int guilhotinaAtiva = 1;
static int linhasGuilhotina = 5;
static int modoGaveta = 1;

static int envia(const void *dados, size_t tamanho)
{
	if ( porta < 0 || write(porta, dados, tamanho) != (ssize_t) tamanho )
	{
		return CIS_ERRO;
	}
	
	return CIS_SUCESSO;
}

int CIS_ConfiguraTaxaSerial(int taxa)
{
	static const int taxas[] = { 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200 };
	static const speed_t velocidades[] = { B1200, B2400, B4800, B9600, B19200, B38400, B57600, B115200 };
	
	for ( size_t i = 0; i < sizeof(taxas) / sizeof(taxas[0]); i++ )
	{
		if ( taxas[i] == taxa )
		{
			velocidade = velocidades[i];
			return CIS_SUCESSO;
		}
	}
	
	return CIS_ERRO;
}

int CIS_FechaPorta(void)
{
	if ( porta < 0 )
	{
		return CIS_ERRO;
	}
	
	tcdrain(porta);
	close(porta);
	porta = -1;
	return CIS_SUCESSO;
}

/* A bare name such as ttyUSB0 is the device of that name; a path is taken as it is. */
int CIS_IniciaPorta(const char *nome)
{
	char caminho[256];
	struct termios opcoes;
	
	snprintf(caminho, sizeof(caminho), strchr(nome, '/') ? "%s" : "/dev/%s", nome);
	
	if ( porta >= 0 )
	{
		CIS_FechaPorta();
	}
	
	porta = open(caminho, O_RDWR | O_NOCTTY);
	if ( porta < 0 )
	{
		return CIS_ERRO;
	}
	
	if ( tcgetattr(porta, &opcoes) != 0 )
	{
		CIS_FechaPorta();
		return CIS_ERRO;
	}
	
	cfmakeraw(&opcoes);
	cfsetispeed(&opcoes, velocidade);
	cfsetospeed(&opcoes, velocidade);
	tcsetattr(porta, TCSANOW, &opcoes);
	return CIS_SUCESSO;
}

int CIS_ComandoTX(const char *dados, int tamanho)
{
	return envia(dados, tamanho);
}

/* GS k: types under 'A' end the data with a NUL, the others carry a length byte first. */
static int codigoBarras(unsigned char tipo, const char *dados, size_t tamanho)
{
	unsigned char cabecalho[6] = { 0x1D, 0x6B, tipo, (unsigned char) tamanho, '{', 'B' };
	size_t tamanhoCabecalho = tipo < 'A' ? 3 : 4;
	
	if ( tipo == 0x49 )
	{
		cabecalho[3] += 2;
		tamanhoCabecalho = 6;
	}
	
	if ( envia(cabecalho, tamanhoCabecalho) == CIS_ERRO || envia(dados, tamanho) == CIS_ERRO )
	{
		return CIS_ERRO;
	}
	
	return envia("", 1);
}

int CIS_ImprimeCodigoBarrasUPCA(const char *dados) { return codigoBarras(0x00, dados, strlen(dados)); }
int CIS_ImprimeCodigoBarrasEAN13(const char *dados) { return codigoBarras(0x02, dados, strlen(dados)); }
int CIS_ImprimeCodigoBarrasEAN8(const char *dados) { return codigoBarras(0x03, dados, strlen(dados)); }
int CIS_ImprimeCodigoBarrasCODABAR(const char *dados) { return codigoBarras(0x06, dados, strlen(dados)); }
int CIS_ImprimeCodigoBarrasUPCE(const char *dados) { return codigoBarras(0x42, dados, strlen(dados)); }
int CIS_ImprimeCodigoBarrasCODE39(const char *dados) { return codigoBarras(0x45, dados, strlen(dados)); }
int CIS_ImprimeCodigoBarrasITF(const char *dados) { return codigoBarras(0x46, dados, strlen(dados)); }
int CIS_ImprimeCodigoBarrasCODE93(const char *dados) { return codigoBarras(0x48, dados, strlen(dados)); }
int CIS_ImprimeCodigoBarrasCODE128(const char *dados) { return codigoBarras(0x49, dados, strlen(dados)); }

struct tag
{
	const char *nome;
	const char *inicio;
	size_t tamanhoInicio;
	const char *fim;
	size_t tamanhoFim;
	int tipoBarras;
};

/* Text tags with the direct route's bytes around the text; barcode tags with their GS k type. */
static const struct tag tags[] =
{
	{ "b", "\x1B\x45\x01", 3, "\x1B\x45\x00", 3, -1 },
	{ "ad", "\x1B\x61\x32", 3, "\n\x1B\x61\x30", 4, -1 },
	{ "s", "\x1B\x2D\x32", 3, "\x1B\x2D\x30", 3, -1 },
	{ "e", "\x1B\x21\x20", 3, "\x1B\x21\x00", 3, -1 },
	{ "c", "\x1B\x4D\x31", 3, "\x1B\x4D\x30", 3, -1 },
	{ "n", "\x1B\x4D\x30", 3, "", 0, -1 },
	{ "ce", "\x1B\x61\x31", 3, "\n\x1B\x61\x30", 4, -1 },
	{ "da", "\x1D\x21\x01", 3, "\n\x1D\x21\x00", 4, -1 },
	{ "xl", "\x1D\x21\x11", 3, "\n\x1D\x21\x00", 4, -1 },
	{ "upc-a", "", 0, "", 0, 0x00 },
	{ "ean13", "", 0, "", 0, 0x02 },
	{ "ean8", "", 0, "", 0, 0x03 },
	{ "codabar", "", 0, "", 0, 0x06 },
	{ "code39", "", 0, "", 0, 0x45 },
	{ "i2of5", "", 0, "", 0, 0x46 },
	{ "code93", "", 0, "", 0, 0x48 },
	{ "code128", "", 0, "", 0, 0x49 },
};

int CIS_ImprimeTextoTag(const char *texto)
{
	if ( porta < 0 )
	{
		return CIS_ERRO;
	}
	
	while ( *texto )
	{
		const struct tag *achada = NULL;
		int fecha = texto[0] == '<' && texto[1] == '/';
		const char *nome = texto + 1 + fecha;
		size_t tamanho = 0;
		
		for ( size_t i = 0; texto[0] == '<' && i < sizeof(tags) / sizeof(tags[0]); i++ )
		{
			tamanho = strlen(tags[i].nome);
			if ( strncmp(nome, tags[i].nome, tamanho) == 0 && nome[tamanho] == '>' )
			{
				achada = &tags[i];
				break;
			}
		}
		
		if ( achada == NULL )
		{
			if ( envia(texto++, 1) == CIS_ERRO )
			{
				return CIS_ERRO;
			}
			continue;
		}
		
		texto = nome + tamanho + 1;
		
		if ( achada->tipoBarras >= 0 && !fecha )
		{
			/* the data runs up to the closing tag, or to the end of the text */
			const char *fim = strstr(texto, "</");
			size_t tamanhoDados = fim ? (size_t) (fim - texto) : strlen(texto);
			
			if ( codigoBarras(achada->tipoBarras, texto, tamanhoDados) == CIS_ERRO )
			{
				return CIS_ERRO;
			}
			texto += tamanhoDados;
		}
		else
		if ( envia(fecha ? achada->fim : achada->inicio, fecha ? achada->tamanhoFim : achada->tamanhoInicio) == CIS_ERRO )
		{
			return CIS_ERRO;
		}
	}
	
	return CIS_SUCESSO;
}

int CIS_ConfigurarGuilhotina(int ativa, int linhas)
{
	guilhotinaAtiva = ativa;
	linhasGuilhotina = linhas;
	return CIS_SUCESSO;
}

int CIS_AcionaGuilhotina(int param)
{
	unsigned char corte[3] = { 0x1D, 0x56, (unsigned char) (0x30 + param) };
	
	if ( porta < 0 )
	{
		return CIS_ERRO;
	}
	
	for ( int i = 0; i < linhasGuilhotina; i++ )
	{
		if ( envia("\n", 1) == CIS_ERRO )
		{
			return CIS_ERRO;
		}
	}
	
	return guilhotinaAtiva ? envia(corte, sizeof(corte)) : CIS_SUCESSO;
}

int CIS_AcionaGaveta(void)
{
	return envia("\x1B\x70\x30\x37\x79", 5);
}

/* The width choices 0 to 3 are sent as 2, 4, 6 and 3, as the direct route maps them. */
int CIS_ConfiguraCodigoBarras(int altura, int largura, int posicao, int fonte, int margem)
{
	static const unsigned char larguras[] = { 2, 4, 6, 3 };
	unsigned char comando[] =
	{
		0x1D, 0x68, (unsigned char) altura,
		0x1D, 0x77, larguras[largura & 3],
		0x1D, 0x48, (unsigned char) ('0' + posicao),
		0x1D, 0x66, (unsigned char) ('0' + fonte),
		0x1D, 0x4C, (unsigned char) (margem & 0xFF), (unsigned char) (margem >> 8)
	};
	
	return envia(comando, sizeof(comando));
}

/* SafeLevel 1 to 4 is the error level L, M, Q or H; SizePoint is the module size. */
int CIS_ImprimeCodigoBarrasQRCODE(int TypeSize, int SafeLevel, int Version, int SizePoint, int Usemask, const char *strcode)
{
	size_t tamanho = strlen(strcode) + 3;
	unsigned char comando[] =
	{
		0x1D, 0x28, 0x6B, 3, 0, '1', 'C', (unsigned char) SizePoint,
		0x1D, 0x28, 0x6B, 3, 0, '1', 'E', (unsigned char) ('0' + SafeLevel - 1),
		0x1D, 0x28, 0x6B, 4, 0, '1', 'A', '2', 0,
		0x1B, 0x61, 0x01,
		0x1D, 0x28, 0x6B, (unsigned char) (tamanho & 0xFF), (unsigned char) (tamanho >> 8), '1', 'P', '0'
	};
	
	if ( envia(comando, sizeof(comando)) == CIS_ERRO || envia(strcode, tamanho - 3) == CIS_ERRO )
	{
		return CIS_ERRO;
	}
	
	return envia("\x1D\x28\x6B\x03\x00\x31\x51\x30", 8);
}

static void escreveInteiro(unsigned char *destino, unsigned int valor, int bytes)
{
	for ( int i = 0; i < bytes; i++ )
	{
		destino[i] = (valor >> (8 * i)) & 0xFF;
	}
}

/* Writes the QR code of strcode to a 24-bit BMP: 8 pixels a module and a margin of 4 modules. */
int CIS_GerarQRCodeArquivo(const char *strcode, const char *imagem)
{
	QRcode *qrcode = QRcode_encodeString(strcode, 0, QR_ECLEVEL_L, QR_MODE_8, 1);
	if ( qrcode == NULL )
	{
		return CIS_ERRO;
	}
	
	int modulos = qrcode->width + 8;
	int lado = modulos * 8;
	int linha = (lado * 3 + 3) & ~3;
	unsigned char cabecalho[54] = { 'B', 'M' };
	FILE *arquivo = fopen(imagem, "wb");
	unsigned char *pixels = calloc(linha, 1);
	
	if ( arquivo == NULL || pixels == NULL )
	{
		if ( arquivo != NULL )
		{
			fclose(arquivo);
		}
		free(pixels);
		QRcode_free(qrcode);
		return CIS_ERRO;
	}
	
	escreveInteiro(cabecalho + 2, 54 + linha * lado, 4);
	escreveInteiro(cabecalho + 10, 54, 4);
	escreveInteiro(cabecalho + 14, 40, 4);
	escreveInteiro(cabecalho + 18, lado, 4);
	escreveInteiro(cabecalho + 22, lado, 4);
	escreveInteiro(cabecalho + 26, 1, 2);
	escreveInteiro(cabecalho + 28, 24, 2);
	escreveInteiro(cabecalho + 34, linha * lado, 4);
	fwrite(cabecalho, 1, sizeof(cabecalho), arquivo);
	
	/* BMP rows go from the bottom up */
	for ( int y = lado - 1; y >= 0; y-- )
	{
		for ( int x = 0; x < lado; x++ )
		{
			int mx = x / 8 - 4, my = y / 8 - 4;
			int escuro = mx >= 0 && my >= 0 && mx < qrcode->width && my < qrcode->width && (qrcode->data[my * qrcode->width + mx] & 1);
			memset(pixels + x * 3, escuro ? 0x00 : 0xFF, 3);
		}
		fwrite(pixels, 1, linha, arquivo);
	}
	
	free(pixels);
	fclose(arquivo);
	QRcode_free(qrcode);
	return CIS_SUCESSO;
}

/* A full CF-e layout would outgrow its callers: the text of the XML file is sent, then the cut. */
static int imprimeArquivo(const char *xml)
{
	char bloco[512];
	size_t lidos;
	FILE *arquivo;
	
	if ( porta < 0 || (arquivo = fopen(xml, "rb")) == NULL )
	{
		return CIS_ERRO;
	}
	
	while ( (lidos = fread(bloco, 1, sizeof(bloco), arquivo)) > 0 )
	{
		if ( envia(bloco, lidos) == CIS_ERRO )
		{
			fclose(arquivo);
			return CIS_ERRO;
		}
	}
	
	fclose(arquivo);
	return CIS_AcionaGuilhotina(0);
}

int CIS_ImprimeSAT(const char *xml, const char *ImpressoraNome)
{
	return imprimeArquivo(xml);
}

int CIS_ImprimeSAT_Cancelamento(const char *xml, const char *ImpressoraNome, const char *assinaturaQRCode)
{
	return imprimeArquivo(xml);
}

int CIS_ModoGaveta(int Modo)
{
	modoGaveta = Modo;
	return CIS_SUCESSO;
}

/* Sends DLE EOT 1 and returns the byte that the printer answers within a second. */
int CIS_Le_Status(void)
{
	unsigned char resposta;
	struct pollfd espera = { porta, POLLIN, 0 };
	
	if ( porta < 0 )
	{
		return CIS_ERRO;
	}
	
	tcflush(porta, TCIFLUSH);
	if ( envia("\x10\x04\x01", 3) == CIS_ERRO || poll(&espera, 1, 1000) != 1 || read(porta, &resposta, 1) != 1 )
	{
		return CIS_ERRO;
	}
	
	return resposta;
}

/* The drawer bit 0x04 as 1 or 0: in mode 1 a set bit is an open drawer, in mode 0 a closed one. */
int CIS_Le_Status_Gaveta(void)
{
	int status = CIS_Le_Status();
	
	if ( status == CIS_ERRO )
	{
		return CIS_ERRO;
	}
	
	return ((status & 0x04) != 0) == (modoGaveta == 1);
}
