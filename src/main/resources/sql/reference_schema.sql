-- Reference tables of the splice graph database (MySQL/MariaDB dialect).
--
-- These tables hold the splice graphs (genes, exons, splice junctions, exon attributes), the
-- isoforms found so far and the UniProt protein data. They are read by gartevex.common.util.DB
-- and gartevex.analyze.util.AnalyzeDB; the analysis programs add rows to isoform and
-- isoform_ex_seq (and novel splices to splice) and create the sample, comparison and group
-- tables themselves, with foreign keys to the keys below.
-- Load it with: mysql -u <user> -p <database> < reference_schema.sql

-- Data set version (AnalyzeDB.getVersion); part of the alignment sequence database name
CREATE TABLE IF NOT EXISTS version (
	current VARCHAR(20) NOT NULL,
	PRIMARY KEY (current)
) ENGINE=InnoDB;

-- One splice graph per gene; strand is '+' or '-', start/stop are chromosome positions
CREATE TABLE IF NOT EXISTS graph (
	graph_id INT NOT NULL,
	species VARCHAR(30) NOT NULL,
	symbol VARCHAR(40) NOT NULL,
	chr VARCHAR(30),
	strand CHAR(1) NOT NULL,
	start INT,
	stop INT,
	PRIMARY KEY (graph_id),
	INDEX graph_species_idx (species, symbol)
) ENGINE=InnoDB;

-- Exons of a graph in graph order; graph_start/graph_stop are 1-based positions in the
-- concatenated exon sequence of the graph, chr_start/chr_stop run in transcript direction
-- (chr_start > chr_stop on the '-' strand); nucleic_seq is the exon sequence in transcript
-- direction
CREATE TABLE IF NOT EXISTS exon (
	exon_id INT NOT NULL,
	graph_id INT NOT NULL,
	exon_name VARCHAR(10),
	chr_start INT NOT NULL,
	chr_stop INT NOT NULL,
	graph_start INT NOT NULL,
	graph_stop INT NOT NULL,
	model_occur INT NOT NULL DEFAULT 1,
	nucleic_seq TEXT NOT NULL,
	PRIMARY KEY (exon_id),
	INDEX exon_graph_idx (graph_id, exon_name),
	FOREIGN KEY (graph_id) REFERENCES graph(graph_id) ON DELETE CASCADE
) ENGINE=InnoDB;

-- Splice junctions from exon_id to splice_to_exon_id; splice_type is NO_SPLICE, GT_AG, AT_AC
-- or OTHER; novel is 1 for junctions added by the novel splice detection
CREATE TABLE IF NOT EXISTS splice (
	splice_id INT NOT NULL AUTO_INCREMENT,
	exon_id INT NOT NULL,
	splice_to_exon_id INT NOT NULL,
	model_occur INT NOT NULL DEFAULT 1,
	splice_type VARCHAR(10) NOT NULL,
	novel TINYINT NOT NULL DEFAULT 0,
	PRIMARY KEY (splice_id),
	INDEX splice_exons_idx (exon_id, splice_to_exon_id),
	INDEX splice_to_idx (splice_to_exon_id),
	FOREIGN KEY (exon_id) REFERENCES exon(exon_id) ON DELETE CASCADE,
	FOREIGN KEY (splice_to_exon_id) REFERENCES exon(exon_id) ON DELETE CASCADE
) ENGINE=InnoDB;

-- Exon attributes; attrib_class is 'E' (exon level), 'N' (nucleotide level: position is the
-- chromosome position) or 'P' (codon level); attrib_type is an AttribType name
CREATE TABLE IF NOT EXISTS attribute (
	attrib_id INT NOT NULL AUTO_INCREMENT,
	exon_id INT NOT NULL,
	attrib_class CHAR(1) NOT NULL,
	attrib_type VARCHAR(20) NOT NULL,
	count INT NOT NULL DEFAULT 1,
	position INT,
	PRIMARY KEY (attrib_id),
	INDEX attribute_exon_idx (exon_id),
	FOREIGN KEY (exon_id) REFERENCES exon(exon_id) ON DELETE CASCADE
) ENGINE=InnoDB;

-- Isoforms (exon_string is the exon names joined by ':'), filled by the isoform generation
CREATE TABLE IF NOT EXISTS isoform (
	isoform_id INT NOT NULL,
	graph_id INT NOT NULL,
	exon_string TEXT NOT NULL,
	prot_seq TEXT,
	nmd TINYINT NOT NULL DEFAULT 0,
	PRIMARY KEY (isoform_id),
	INDEX isoform_graph_idx (graph_id),
	FOREIGN KEY (graph_id) REFERENCES graph(graph_id) ON DELETE CASCADE
) ENGINE=InnoDB;

-- Protein positions of the exons of an isoform
CREATE TABLE IF NOT EXISTS isoform_ex_seq (
	isoform_id INT NOT NULL,
	exon_name VARCHAR(10) NOT NULL,
	frame TINYINT NOT NULL,
	prot_start INT NOT NULL,
	prot_stop INT NOT NULL,
	INDEX isoform_ex_seq_idx (isoform_id),
	FOREIGN KEY (isoform_id) REFERENCES isoform(isoform_id) ON DELETE CASCADE
) ENGINE=InnoDB;

-- Protein feature kinds; feature_type is a UniProt feature key such as 'domain'
CREATE TABLE IF NOT EXISTS protein_feature_ref (
	feature_id INT NOT NULL AUTO_INCREMENT,
	feature_type VARCHAR(40) NOT NULL,
	feature_desc VARCHAR(255) NOT NULL,
	priority INT NOT NULL DEFAULT 0,
	PRIMARY KEY (feature_id),
	INDEX protein_feature_idx (feature_type, priority)
) ENGINE=InnoDB;

-- UniProt protein sequences
CREATE TABLE IF NOT EXISTS uniprot_prot_seq (
	uniprot_id VARCHAR(20) NOT NULL,
	prot_seq TEXT NOT NULL,
	PRIMARY KEY (uniprot_id)
) ENGINE=InnoDB;

-- Protein positions of the exons in a UniProt sequence
CREATE TABLE IF NOT EXISTS uniprot_exon_align (
	uniprot_id VARCHAR(20) NOT NULL,
	exon_id INT NOT NULL,
	start INT NOT NULL,
	stop INT NOT NULL,
	INDEX uniprot_exon_align_idx (uniprot_id),
	FOREIGN KEY (uniprot_id) REFERENCES uniprot_prot_seq(uniprot_id) ON DELETE CASCADE,
	FOREIGN KEY (exon_id) REFERENCES exon(exon_id) ON DELETE CASCADE
) ENGINE=InnoDB;

-- Features of a UniProt sequence, start/stop in protein positions
CREATE TABLE IF NOT EXISTS uniprot_feature_ref (
	uniprot_id VARCHAR(20) NOT NULL,
	feature_id INT NOT NULL,
	start INT NOT NULL,
	stop INT NOT NULL,
	INDEX uniprot_feature_idx (uniprot_id),
	FOREIGN KEY (uniprot_id) REFERENCES uniprot_prot_seq(uniprot_id) ON DELETE CASCADE,
	FOREIGN KEY (feature_id) REFERENCES protein_feature_ref(feature_id)
) ENGINE=InnoDB;

-- UniProt entry of a graph (at most one), with the UniProt ids of its known isoforms
CREATE TABLE IF NOT EXISTS graph_uniprot_map (
	graph_id INT NOT NULL,
	uniprot_id VARCHAR(20) NOT NULL,
	isoform_uniprot_ids TEXT,
	PRIMARY KEY (graph_id),
	FOREIGN KEY (graph_id) REFERENCES graph(graph_id) ON DELETE CASCADE
) ENGINE=InnoDB;

-- Gene descriptions shown by the viewer
CREATE TABLE IF NOT EXISTS graph_uniprot_annotation (
	graph_id INT NOT NULL,
	annotation TEXT NOT NULL,
	PRIMARY KEY (graph_id),
	FOREIGN KEY (graph_id) REFERENCES graph(graph_id) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS graph_ncbi_annotation (
	graph_id INT NOT NULL,
	annotation TEXT NOT NULL,
	PRIMARY KEY (graph_id),
	FOREIGN KEY (graph_id) REFERENCES graph(graph_id) ON DELETE CASCADE
) ENGINE=InnoDB;
