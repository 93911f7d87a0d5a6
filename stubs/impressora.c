/*
 * Stand-in printer for trying the program without a receipt printer; not a printer emulator.
 * Reads what the program sends (standard input, joined to the pseudo serial port by socat),
 * prints printable text as it is and every other byte in hex on standard error, and answers each
 * status request DLE EOT n with one status byte on standard output: 0x12, with bit 0x04 set once
 * a drawer pulse (ESC p) has arrived.
 */
#include <stdio.h>
#include <unistd.h>

int main(void)
{
	unsigned char byte, anterior = 0, antepenultimo = 0;
	unsigned char status = 0x12;
	
	while ( read(0, &byte, 1) == 1 )
	{
		if ( byte == '\n' || (byte >= 0x20 && byte < 0x7F) )
		{
			fputc(byte, stderr);
		}
		else
		{
			fprintf(stderr, "[%02X]", byte);
		}
		
		if ( anterior == 0x1B && byte == 'p' )
		{
			status |= 0x04;
		}
		
		if ( antepenultimo == 0x10 && anterior == 0x04 )
		{
			write(1, &status, 1);
			byte = 0;
		}
		
		antepenultimo = anterior;
		anterior = byte;
	}
	
	return 0;
}
