package edu.columbia.ais.filesystem.impl;

import java.io.File;
import java.util.ArrayList;

import com.enterprisedt.net.ftp.FTPControlSocket;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.AbstractCommand;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.impl.FtpServerContext;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * An FTP server for the tests: Apache FtpServer on 127.0.0.1 at the FTP port, the one the file
 * system connects to, with the user "cms" (password "secret") at home in a given directory, which
 * starts empty. It lacks "SITE chmod", so it answers that by noting the argument in chmods.
 */
public class FtpTestServer {
	public static final ArrayList chmods = new ArrayList();

	public static FtpServer start(File home) throws Exception {
		delete(home);
		home.mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(FTPControlSocket.CONTROL_PORT);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("cms");
		user.setPassword("secret");
		user.setHomeDirectory(home.getAbsolutePath());
		ArrayList authorities = new ArrayList();
		authorities.add(new WritePermission());
		user.setAuthorities(authorities);
		factory.getUserManager().save(user);
		CommandFactoryFactory commands = new CommandFactoryFactory();
		commands.addCommand("SITE_CHMOD", new AbstractCommand() {
			public void execute(FtpIoSession session, FtpServerContext context,
					FtpRequest request) {
				chmods.add(request.getArgument());
				session.write(new DefaultFtpReply(FtpReply.REPLY_200_COMMAND_OKAY, "chmod noted"));
			}
		});
		factory.setCommandFactory(commands.createCommandFactory());
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}
}
