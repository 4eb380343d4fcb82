package oz.client.repository;

/**
 * Describes where one item lives; which fields matter depends on sourceType.
 */
public class RepositoryLocation{
		// these are for OZServer access
		public String sourceType;
		public String user;
		public String pass;
		public String server;
		public String port;
		public String servlet = null;
		
		// this is for OZP access
		public String ozpFilePath;
		
		// these are for OZServer & local access
		public String dirPath;	// directory path
		public String fileName;	// file name
		
		// this is for local access
		public String localRootPath;

		// resolved path
		public String resolvedPath;

		public RepositoryLocation(){
		}

		public String toUrl(RepositoryAgent agent){
			
			String url = "";
			
			if(sourceType.equals("FROM_HTTP") || sourceType.equals("FROM_FILE")){
				return this.servlet;
			}else{
				url = "ozp://" + getFullPath();
				if(sourceType.equals("FROM_LOCAL")){
					url += "://ozplocal://" + localRootPath;
				}else if(sourceType.equals("FROM_OZSERVER")){
					if(servlet == null){
						url += "://ozptcp://" + user + ":" + pass + "@" + server + ":" + port;
					}else{
						url += "://ozphttp://" + user + ":" + pass + "@" + servlet;
					}
				}else if(sourceType.equals("FROM_OZP")){
					url += "://ozpfile://file://" + ozpFilePath;
				}else{
					if(agent!=null) url += agent.getBaseUrl();
				}
			}
			
			return url;
		}
		
		/**
		 * dirPath must be set. "/" gives the bare fileName, and "/cat" with "a.odi" gives
		 * "/cat/a.odi".
		 */
		public String getFullPath(){
			if(this.dirPath .equals("/")){
				return this.fileName;
			}else{
				return this.dirPath + "/" + this.fileName;
			}
		}
	}
