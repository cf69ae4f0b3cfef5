package fendato.uql;

import fendato.report.ReportEnv;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Points the data layer at copies of the test registries in a folder.
 */
public class UqlTestEnv {
   /**
    * Copy datasource.xml and query.xml into the folder, set the registry
    * settings to them and drop the cached registries.
    */
   public static void setUp(File dir) throws IOException {
      // Files.copy throws if the target already exists, so the folder must not already hold these
      // two files.
      for(String name : new String[] {"datasource.xml", "query.xml"}) {
         Files.copy(UqlTestEnv.class.getResourceAsStream(name),
                    new File(dir, name).toPath());
      }

      ReportEnv.setProperty("log.output.file",
                            new File(dir, "uql.log").getPath());
      ReportEnv.setProperty("datasource.registry.file",
                            new File(dir, "datasource.xml").getPath());
      ReportEnv.setProperty("query.registry.file",
                            new File(dir, "query.xml").getPath());
      // Cleared after the properties are set, so the next registry lookup reads the copied files.
      DataSourceRegistry.clear();
      QueryRegistry.clear();
   }
}
