-- Stand-in for the database browser's database: the plainest tables that the two plug-ins' queries
-- read, with only the columns they name.
CREATE TABLE object_description (
    object VARCHAR(100),
    type VARCHAR(100),
    version VARCHAR(100)
);

CREATE TABLE object_assembly (
    object_id INTEGER,
    object VARCHAR(100),
    type VARCHAR(100),
    version VARCHAR(100)
);

CREATE TABLE history (
    object_id INTEGER,
    center VARCHAR(100),
    position VARCHAR(100),
    current_action VARCHAR(100),
    faulty VARCHAR(10),
    sequence TIMESTAMP
);
