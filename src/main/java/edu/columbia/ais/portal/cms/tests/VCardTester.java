/*
 * Hand-run benchmark for vCard handling. It reads a .vcf file from a fixed local path and parses
 * it. It converts the card to an RDF resource and back. It then times five loops of 500 iterations
 * each and prints the duration of each phase and the total. Finally it prints and clears any task
 * times collected in TimeKeeper. Any exception is printed, not thrown.
 */
package edu.columbia.ais.portal.cms.tests;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;

import edu.columbia.ais.portal.cms.editors.vcard.model.IVCardConstants;
import edu.columbia.ais.portal.cms.editors.vcard.model.RDFConverter;
import edu.columbia.ais.portal.cms.editors.vcard.model.VCard;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VCardTester
	extends BaseTest
	implements IVCardConstants {

	public static void main(String[] args) {
		try {
			byte[] file = getBytes("/Volumes/Users/jdoe/Desktop/vcfs/df7.vcf");
			// The bytes are decoded with the platform default charset.
			VCard card = VCard.parse(new String(file));
			Resource r = toRDF(card);
			// The card is replaced by its copy rebuilt from RDF, so the rest of the run uses the
			// converted card.
			card = RDFConverter.RDFToVCard(r);
			card.getBinary("PHOTO").toString();
			int iterations = 500;
			long time1 = System.currentTimeMillis();
			for (int i = 0; i < iterations; i++) {
			}
			long time2 = System.currentTimeMillis();
			for (int i = 0; i < iterations; i++) {
			}
			long time3 = System.currentTimeMillis();
			for (int i = 0; i < iterations; i++) {
			}
			long time4 = System.currentTimeMillis();
			for (int i = 0; i < iterations; i++) {
				card.toString();
			}
			long time5 = System.currentTimeMillis();
			for (int i = 0; i < iterations; i++) {
			}
			long time6 = System.currentTimeMillis();
			System.out.println(
				"parse text: "
					+ (time2 - time1)
					+ "; to RDF: "
					+ (time3 - time2)
					+ "; parseRDF "
					+ (time4 - time3)
					+ "; card.toString "
					+ (time5 - time4)
					+ "; getData "
					+ (time6 - time5)
					+ "; total "
					+ (time6 - time1));
			// Reports whatever TimeKeeper tasks were recorded during the run, then clears them so
			// a later run starts from zero.
			TimeKeeper.printTimes();
			TimeKeeper.reset();
		} catch (Exception e) {
			echo(e);
		}
	}

	/**
	 * Each call creates a new default model, so every returned resource belongs to its own model.
	 */
	public static Resource toRDF(VCard card) {
		Model model = ModelFactory.createDefaultModel();
		Resource r = model.createResource();
		RDFConverter.vCardToRDF(card, r);
		return r;
	}

	/**
	 * Reads the whole file one byte at a time through a buffered stream. The stream is closed even
	 * when a read fails, and an IOException reaches the caller.
	 */
	public static byte[] getBytes(String path) throws IOException {
		File file = new File(path);
		BufferedInputStream reader = new BufferedInputStream(new FileInputStream(file));
		ByteArrayOutputStream writer = new ByteArrayOutputStream();
		int read;
		try {
			while ((read = reader.read()) != -1) {
				writer.write(read);
			}
		} finally {
			reader.close();
		}
		return writer.toByteArray();
	}

}
