/*
 * Tests the vCard model and its editor at three levels. First, VCard parsing, folding and RDF
 * conversion through RDFConverter. Second, the vcard editor servant on the sample card, whose
 * stored card is read back from its result's metadata after each request. Third, the vcf and
 * vcard-photo publication filters, run through FileHolders. The project and the card's original
 * text are loaded once, after SampleData.reset(). Many checks convert both cards to new Jena
 * models and test isomorphism, so blank-node identity and statement order do not matter.
 */
package edu.columbia.ais.portal.cms.editors.vcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;

import edu.columbia.ais.filesystem.File;
import edu.columbia.ais.filesystem.IFileSystemManager;
import edu.columbia.ais.portal.cms.CMSException;
import edu.columbia.ais.portal.cms.FileHolder;
import edu.columbia.ais.portal.cms.IPublicationFilter;
import edu.columbia.ais.portal.cms.Project;
import edu.columbia.ais.portal.cms.ProjectFactory;
import edu.columbia.ais.portal.cms.PublicationFilterFactory;
import edu.columbia.ais.portal.cms.SampleData;
import edu.columbia.ais.portal.cms.editors.EditorDriver;
import edu.columbia.ais.portal.cms.editors.vcard.model.RDFConverter;
import edu.columbia.ais.portal.cms.editors.vcard.model.VCard;
import edu.columbia.ais.portal.cms.editors.vcard.model.VCardBinary;
import edu.columbia.ais.portal.cms.editors.vcard.model.VCardDate;
import edu.columbia.ais.portal.cms.vocabulary.CUVCARD;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;


import org.apache.commons.codec.binary.Base64;
import org.jasig.portal.IMimeResponse;
import org.jasig.portal.IServant;
import org.jasig.portal.MultipartDataSource;
import org.jasig.portal.PortalException;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The vCard model, the vCard editor through the servant that EditorFactoryLibrary gives for the
 * sample card, and the vcf and photo filters.
 */
public class VCardEditorTest {
	private static final String CARD = "/people/jane.vcf";
	/**
	 * An AGENT whose value is a whole nested card. Its line breaks are written as backslash-n and
	 * its comma and semicolon are escaped; the round-trip test expects the nested NOTE to decode
	 * to "a, b; c".
	 */
	private static final String AGENT = "AGENT:BEGIN:VCARD\\nFN:John Roe\\nNOTE:a\\, b\\; c\\nEND:VCARD\\n\r\n";

	private static Project project;
	/**
	 * The sample card's text as read from the repository before any test edits it, decoded as
	 * UTF-8; tests parse it to get the expected card.
	 */
	private static String text;

	@BeforeClass
	public static void setUp() throws Exception {
		SampleData.reset();
		project = ProjectFactory.getProject("/projects/site.xml");
		text = new String(project.getRepositoryManager().getFile(CARD).getBytes(), "UTF-8");
	}

	private static Resource toRDF(VCard card) {
		// Each conversion gets a blank resource in a new default model, so rdf compares graphs
		// that hold only one card each.
		Resource r = ModelFactory.createDefaultModel().createResource();
		RDFConverter.vCardToRDF(card, r);
		return r;
	}

	private static Model rdf(VCard card) {
		return toRDF(card).getModel();
	}

	private static IServant open() throws Exception {
		return EditorDriver.open(project, "vcard", CARD);
	}

	private static String request(IServant servant, Object[] fields) throws Exception {
		return EditorDriver.request(servant, fields);
	}

	/**
	 * The card that Save would store: the one in the metadata of the servant's result.
	 */
	private static VCard stored(IServant servant) throws Exception {
		// The first result's metadata; without a CUVCARD.VCARD property the method returns null,
		// as after DeleteVCard or SelectCard with none.
		Resource metadata = ((File) servant.getResults()[0]).getMetaData();
		if (!metadata.hasProperty(CUVCARD.VCARD))
			return null;
		return RDFConverter.RDFToVCard(metadata.getProperty(CUVCARD.VCARD).getResource());
	}

	private static byte[] read(InputStream in) throws Exception {
		return EditorDriver.read(in);
	}

	@Test
	public void cardRoundTripsThroughRDFAndFolding() throws Exception {
		// Splices AGENT in before END:VCARD so the card also carries a nested card.
		VCard card = VCard.parse(text.replace("END:VCARD", AGENT + "END:VCARD"));
		VCard back = RDFConverter.RDFToVCard(toRDF(card));

		assertTrue(rdf(card).isIsomorphicWith(rdf(back)));
		assertEquals("a, b; c", ((VCard) back.getObject("AGENT")).getObject("NOTE").toString());
		// The parsed PHOTO holds base64 text, while the read-back card gives decoded bytes through
		// getBinary, so the expected value is decoded here.
		assertArrayEquals(Base64.decodeBase64(card.getObject("PHOTO").toString().getBytes()),
			back.getBinary("PHOTO").getData());

		// Folding splits long lines with CRLF followed by a space. Each physical line must be at
		// most 75 characters, parsing the folded text must give the same card back, and the
		// unfolded toString must hold no such continuation.
		String folded = back.toFoldedString();
		String[] lines = folded.split("\r\n");
		for (int i = 0; i < lines.length; i++)
			assertTrue(lines[i], lines[i].length() <= 75);
		assertEquals(back.toString(), VCard.parse(folded).toString());
		assertTrue(back.toString().indexOf("\r\n ") < 0);
	}

	@Test
	public void editorAddsAndDeletesParts() throws Exception {
		IServant servant = open();
		// A request without fields opens the editor; the stored card must still be graph-equal to
		// the sample text, so opening changes nothing.
		String page = request(servant, new Object[0]);
		assertTrue(page, page.indexOf("Jane Doe") >= 0);
		assertTrue(rdf(VCard.parse(text)).isIsomorphicWith(rdf(stored(servant))));

		page = request(servant, new Object[] { "editorCommand", "ChangeScreen", "screen", "tel" });
		assertTrue(page, page.indexOf("value=\"+1-212-555-0100\"") >= 0);
		// AddTel appends an empty TEL, giving 2 values; DeleteTel then removes the one whose
		// number matches, leaving the empty one.
		request(servant, new Object[] { "editorCommand", "AddTel" });
		assertEquals(2, stored(servant).getObjects("TEL").length);
		request(servant, new Object[] { "editorCommand", "DeleteTel", "phoneNumber", "+1-212-555-0100" });
		assertEquals("", stored(servant).getObject("TEL").toString());

		request(servant, new Object[] { "editorCommand", "AddEmail" });
		request(servant, new Object[] { "editorCommand", "DeleteEmail", "address", "JANE.doe@example.edu" });
		assertEquals("", stored(servant).getObject("EMAIL").toString());

		request(servant, new Object[] { "editorCommand", "AddAddress" });
		request(servant, new Object[] { "editorCommand", "DeleteAddress", "address", ";Room 101;1 College Walk;New York;NY;10027;USA" });
		// An empty ADR prints as seven empty components joined by six semicolons, the same form
		// the adr screen shows as its input value.
		assertEquals(";;;;;;", stored(servant).getAdrs()[0].toString());

		request(servant, new Object[] { "editorCommand", "AddOrgUnit" });
		page = request(servant, new Object[] { "editorCommand", "DeleteOrgUnit", "unit", "Web Office" });
		// The expected text keeps the organization name followed by one empty unit after the
		// semicolon.
		assertEquals("Example University;", stored(servant).getObject("ORG").toString());

		page = request(servant, new Object[] { "editorCommand", "ChangeScreen", "screen", "adr" });
		assertTrue(page, page.indexOf("value=\";;;;;;\"") >= 0);
	}

	@Test
	public void editorUploadsAndDownloadsTheCardAndPhoto() throws Exception {
		IServant servant = open();
		try {
			// A body without BEGIN:VCARD is refused with a CMSException inside the
			// PortalException, and the stored card stays Jane Doe.
			request(servant, new Object[] { "editorCommand", "UploadVCard",
				"fUploadVCard", new MultipartDataSource("text/plain", "FN:No card".getBytes("UTF-8")) });
			fail();
		} catch (PortalException e) {
			assertTrue(e.getCause() instanceof CMSException);
		}
		assertEquals("Jane Doe", stored(servant).getObject("FN").toString());

		String vcf = "BEGIN:VCARD\r\nFN:Richard Roe\r\nTEL:+1-212-555-0111\r\nEND:VCARD\r\n";
		// A valid upload replaces the whole stored card, so it must be graph-equal to the uploaded
		// text rather than merged with the old card.
		String page = request(servant, new Object[] { "editorCommand", "UploadVCard",
			"fUploadVCard", new MultipartDataSource("text/directory", vcf.getBytes("UTF-8")) });
		assertTrue(page, page.indexOf("Richard Roe") >= 0);
		assertTrue(rdf(VCard.parse(vcf)).isIsomorphicWith(rdf(stored(servant))));

		IMimeResponse download = (IMimeResponse) servant;
		// The download is named from the file's path (jane.vcf), not from the card's FN, and its
		// body is the uploaded text exactly.
		request(servant, new Object[] { "editorCommand", "DownloadVCard" });
		assertEquals("jane.vcf", download.getName());
		assertEquals("text/directory", download.getContentType());
		assertEquals(vcf, new String(read(download.getInputStream()), "UTF-8"));

		byte[] jpeg = { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3 };
		request(servant, new Object[] { "editorCommand", "ChangeScreen", "screen", "photo" });
		// The bytes are sent as image/jpeg; the stored PHOTO gets TYPE jpeg, as in image/jpeg, and
		// holds the bytes unchanged.
		page = request(servant, new Object[] { "editorCommand", "UploadPhoto",
			"fUploadPhoto", new MultipartDataSource("image/jpeg", jpeg) });
		// The photo screen embeds the image as a base64 data URI.
		assertTrue(page, page.indexOf("data:image/jpeg;base64,") >= 0);
		VCardBinary photo = stored(servant).getBinary("PHOTO");
		assertEquals("jpeg", photo.getParameters().getValue("TYPE"));
		assertArrayEquals(jpeg, photo.getData());
		// what is not an image does not become the photo
		try {
			// An application/pdf upload is refused with a CMSException, and the photo stored
			// earlier keeps its TYPE.
			request(servant, new Object[] { "editorCommand", "UploadPhoto",
				"fUploadPhoto", new MultipartDataSource("application/pdf", jpeg) });
			fail();
		} catch (PortalException e) {
			assertTrue(e.getCause() instanceof CMSException);
		}
		assertEquals("jpeg", stored(servant).getBinary("PHOTO").getParameters().getValue("TYPE"));

		// The photo download takes the card file's base name with an extension for the photo's
		// type: jane.vcf gives jane.jpg.
		request(servant, new Object[] { "editorCommand", "DownloadPhoto" });
		assertEquals("jane.jpg", download.getName());
		assertEquals("image/jpeg", download.getContentType());
		assertArrayEquals(jpeg, read(download.getInputStream()));

		// DeletePhoto removes PHOTO altogether, so getObject returns null rather than empty text.
		page = request(servant, new Object[] { "editorCommand", "DeletePhoto" });
		assertNull(stored(servant).getObject("PHOTO"));
		assertTrue(page, page.indexOf("No photo.") >= 0);
	}

	@Test
	public void editorMakesSelectsAndDeletesCards() throws Exception {
		IServant servant = open();
		// NewVCard stores a card with no properties; AddOrgUnit then creates an ORG whose text is
		// empty.
		String page = request(servant, new Object[] { "editorCommand", "NewVCard" });
		assertEquals(0, stored(servant).getObjects().length);
		request(servant, new Object[] { "editorCommand", "AddOrgUnit" });
		assertEquals("", stored(servant).getObject("ORG").toString());

		// DeleteVCard removes the CUVCARD.VCARD link, so stored returns null and the page says the
		// file has no card.
		page = request(servant, new Object[] { "editorCommand", "DeleteVCard" });
		assertNull(stored(servant));
		assertTrue(page, page.indexOf("This file has no vCard.") >= 0);

		// a named card in the metadata: "none" drops it, or it can be selected as the file's card
		Resource metadata = ((File) servant.getResults()[0]).getMetaData();
		// Writes a card onto a named resource in the same metadata model, which the file's
		// CUVCARD.VCARD property does not point to.
		RDFConverter.vCardToRDF(VCard.parse(text), metadata.getModel().createResource("urn:x-card:jane"));
		// cardURI none deletes every statement of the named card from the model, and still no card
		// is linked.
		request(servant, new Object[] { "editorCommand", "SelectCard", "cardURI", "none" });
		assertFalse(metadata.getModel().getResource("urn:x-card:jane").listProperties().hasNext());
		assertNull(stored(servant));
		RDFConverter.vCardToRDF(VCard.parse(text), metadata.getModel().createResource("urn:x-card:jane"));
		// After the card is written again and selected by URI, the file's card matches the sample,
		// and the page does not show the URI.
		page = request(servant, new Object[] { "editorCommand", "SelectCard", "cardURI", "urn:x-card:jane" });
		assertTrue(page, page.indexOf("Jane Doe") >= 0);
		assertTrue(rdf(VCard.parse(text)).isIsomorphicWith(rdf(stored(servant))));
		assertFalse(page, page.indexOf("urn:x-card:jane") >= 0);
	}

	@Test
	public void cardReadBackKeepsDatesAgentUriAndMediaWithoutEncoding() throws Exception {
		// a TYPE without "=" is passed over
		String vcf = "BEGIN:VCARD\r\nFN:Richard Roe\r\nTEL;TYPE:+1-212-555-0111\r\nBDAY:1970-03-15\r\nAGENT;VALUE=uri:mailto:jane.doe@example.edu\r\n"
			+ "LOGO;TYPE=GIF:http://www.example.edu/logo.gif\r\nSOUND;TYPE=BASIC:http://www.example.edu/roe.au\r\n"
			+ "KEY;TYPE=X509:MIICajCCAdOgAwIBAgICBEUwDQ\r\nEND:VCARD\r\n";
		// The card has a TYPE parameter without "=", a BDAY date, an AGENT given as a uri value,
		// and LOGO, SOUND and KEY without an ENCODING parameter. After the upload, the stored card
		// must be graph-equal to the parse and keep the same birth date.
		IServant servant = open();
		request(servant, new Object[] { "editorCommand", "UploadVCard",
			"fUploadVCard", new MultipartDataSource("text/directory", vcf.getBytes("UTF-8")) });
		VCard card = VCard.parse(vcf);
		VCard back = stored(servant);
		assertTrue(rdf(card).isIsomorphicWith(rdf(back)));
		// Compares Date values, not text, so the date read back from RDF must equal the parsed
		// one.
		assertEquals(((VCardDate) card.getObject("BDAY")).getDate(), ((VCardDate) back.getObject("BDAY")).getDate());

		// a time in the afternoon keeps its half of the day
		Date time = new GregorianCalendar(2004, Calendar.MARCH, 15, 14, 30, 5).getTime();
		((VCardDate) card.getObject("BDAY")).setDate(time);
		// The Date is set on the card, converted to RDF and back; comparing the two Dates checks
		// hour, minute and second, so 14:30:05 must not come back as 2:30:05.
		assertEquals(time, ((VCardDate) RDFConverter.RDFToVCard(toRDF(card)).getObject("BDAY")).getDate());
	}

	/**
	 * The card as the vcf filter writes it with the given parameters (name, value...).
	 */
	private static String vcf(String[] parameters) throws Exception {
		// Asks the project for a holder of CARD on each call; the filter writes into the holder's
		// file, which is then read as UTF-8.
		FileHolder holder = project.getFileHolder(CARD, null);
		Map map = new HashMap();
		// parameters alternates names and values; an odd length would read past the end of the
		// array.
		for (int i = 0; i < parameters.length; i += 2)
			map.put(parameters[i], parameters[i + 1]);
		IPublicationFilter vcf = PublicationFilterFactory.getFilter("vcf");
		// Parameters are set before filter runs; the tests pass fold or photo as "false" to change
		// the output.
		vcf.setParameters(map);
		vcf.filter(holder);
		return new String(holder.getFile().getBytes(), "UTF-8");
	}

	@Test
	public void filtersPublishTheCardAndItsPhoto() throws Exception {
		// With no parameters the output is folded (a CRLF followed by a space appears) and still
		// parses to the sample card.
		String folded = vcf(new String[0]);
		assertTrue(rdf(VCard.parse(text)).isIsomorphicWith(rdf(VCard.parse(folded))));
		assertTrue(folded.indexOf("\r\n ") > 0);
		// With fold false, lines stay whole and the photo is still written; with photo false,
		// PHOTO is dropped altogether.
		String plain = vcf(new String[] { "fold", "false" });
		assertTrue(plain, plain.indexOf("PHOTO;") > 0);
		assertEquals(-1, plain.indexOf("\r\n "));
		assertEquals(-1, vcf(new String[] { "photo", "false" }).indexOf("PHOTO"));

		FileHolder holder = project.getFileHolder(CARD, null);
		// vcard-photo turns the holder into the photo: the path takes the card's base name with
		// .png, and the bytes are the card's decoded PHOTO.
		IPublicationFilter photo = PublicationFilterFactory.getFilter("vcard-photo");
		photo.setParameters(new HashMap());
		photo.filter(holder);
		assertEquals("/people/jane.png", holder.getFile().getPath());
		assertArrayEquals(VCard.parse(text).getBinary("PHOTO").getData(), holder.getFile().getBytes());
	}

	@Test
	public void cardWithoutDotInItsNameKeepsTheNameInThePhotoAndDownloads() throws Exception {
		String path = "/people.d/jane";
		IFileSystemManager repository = project.getRepositoryManager();
		// Copies the card, as alice under an exclusive lock on the source, to a path whose
		// directory has a dot and whose file name has none; the source is unlocked after.
		repository.lock(CARD, "alice", IFileSystemManager.EXCLUSIVE_LOCK);
		repository.copyFile(repository.getFile(CARD), path, "alice");
		repository.unlock(CARD, "alice");

		FileHolder holder = project.getFileHolder(path, null);
		PublicationFilterFactory.getFilter("vcard-photo").filter(holder);
		// The dot in people.d is not taken for an extension, so .png is appended to the whole name
		// jane.
		assertEquals("/people.d/jane.png", holder.getFile().getPath());

		IServant servant = EditorDriver.open(project, "vcard", path);
		IMimeResponse download = (IMimeResponse) servant;
		request(servant, new Object[] { "editorCommand", "DownloadVCard" });
		// Downloads are named from the same base: jane.vcf and jane.png.
		assertEquals("jane.vcf", download.getName());
		request(servant, new Object[] { "editorCommand", "DownloadPhoto" });
		assertEquals("jane.png", download.getName());
	}
}
